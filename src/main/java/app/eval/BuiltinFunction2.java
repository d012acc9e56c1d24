/*
 * Implements several built-in script functions behind one invoke method, chosen by the integer
 * fixed at construction: list filter, reduce from the end, splice, a not-equal test, method apply,
 * string concat, lower-casing, URI component escaping, and, for every other index, a regex search.
 * Each case checks its arguments, converts values through the SubscriptionUtils helpers, and calls
 * script functions through their evaluate method with the shared evaluation context. Splice
 * changes the list it receives; the other cases build new values.
 */
package app.eval;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import runtime.EvaluationContext;

/**
 * Built-in list, string and regex functions; the index given to the constructor selects one.
 */
public final class BuiltinFunction2 extends ValueFunction {

  /**
   * Case selector; 0 to 7 pick a named case, and any other value falls through to the regex match.
   */
  public final int function;

  public BuiltinFunction2(int functionToSet) {
    function = functionToSet;
  }

  @Override
  public final Value invoke(EvaluationContext model, Value... listArgumentValues) {
    Number startNum, len;
    ListValue listArg;
    int listLen, i;
    boolean boolResult;

    switch (function) {
      case 0:
        // filter
        h6.p_2.a(listArgumentValues.length == 2);
        h6.p_2.a(listArgumentValues[0] instanceof ListValue);
        h6.p_2.a(listArgumentValues[1] instanceof FunctionValue);
        listArg = (ListValue) listArgumentValues[0];
        FunctionValue listFilterFunc = (FunctionValue) listArgumentValues[1];
        ArrayList<Value> listValues = listArg.elements;
        listLen = listValues.size();
        ArrayList<Value> resultValues = new ArrayList<>();
        // Both bounds are checked on each pass, so a callback that shortens the list cannot cause
        // an out-of-range read; indices without an element are skipped.
        for (i = 0; i < listLen && i < listArg.elements.size(); i++) {
          if (!listArg.hasElement(i)) {
            continue;
          }
          // The callback receives the element, its index as a number and the whole list; an
          // element is kept when the result converts to true.
          Value returnValue =
              listFilterFunc
                  .function
                  .evaluate(
                      model,
                      listValues.get(i),
                      new NumberValue((double) i),
                      listArg);
          if (util.SubscriptionUtils.asBoolean(returnValue)) {
            resultValues.add(listValues.get(i));
          }

        }
        return new ListValue(resultValues);
      case 1:
        // reduce from the end of the list
        h6.p_2.a(listArgumentValues.length == 2 || listArgumentValues.length == 3);
        h6.p_2.a(listArgumentValues[0] instanceof ListValue);
        h6.p_2.a(listArgumentValues[1] instanceof FunctionValue);

        listArg = (ListValue) listArgumentValues[0];
        FunctionValue listReduceFunc = (FunctionValue) listArgumentValues[1];
        listValues = listArg.elements;
        listLen = listValues.size();
        Value accumulator;
        int indexToStart;

        // With an initial value the fold starts at the last index. Without one, the last present
        // element becomes the accumulator and the fold starts just before it. For example, size 3
        // with all elements present gives accumulator = element 2 and start index 1.
        if (listArgumentValues.length == 3) {
          accumulator = listArgumentValues[2];
          indexToStart = listLen - 1;

        } else {
          h6.p_2.j(listLen > 0);
          accumulator = listArg.getElement(listLen - 1);
          indexToStart = listLen - 2;
          for (i = listLen - 1; i >= 0; --i) {
            if (listArg.hasElement(i)) {
              accumulator = listArg.getElement(i);
              indexToStart = i - 1;
              break;
            }
          }
          h6.p_2.j(i >= 0);
        }

        // Walks toward index 0, calling the callback with the accumulator, element, index and
        // list, and keeps its result as the new accumulator.
        for (i = indexToStart; i >= 0; --i) {
          if (listArg.hasElement(i)) {
            Value retVal1 =
                listReduceFunc
                    .function
                    .evaluate(
                        model,
                        accumulator,
                        listValues.get(i),
                        new NumberValue((double) i),
                        listArg);
            accumulator = retVal1;

          }
        }
        return accumulator;

      case 2:
        // splice
        h6.p_2.a(listArgumentValues.length >= 3);
        h6.p_2.a(listArgumentValues[0] instanceof ListValue);

        listArg = (ListValue) listArgumentValues[0];
        startNum = util.SubscriptionUtils.asInteger(listArgumentValues[1]);
        len = util.SubscriptionUtils.asInteger(listArgumentValues[2]);

        // Negative starts count from the end, and both start and length are clamped to the list.
        // For example, size 5, start -2 and length 10 give start 3, length min(10, 5 - 3) = 2 and
        // end 5.
        startNum =
            startNum.intValue() < 0
                ? Math.max(listArg.elements.size() + startNum.intValue(), 0)
                : Math.min(startNum.intValue(), listArg.elements.size());
        len = Math.min(Math.max(len.intValue(), 0), listArg.elements.size() - startNum.intValue());
        int endIndex = startNum.intValue() + len.intValue();

        // The removed range is copied before it is cleared, because a subList is a view and would
        // be emptied by the clear.
        List<Value> removedObjects = new ArrayList<>(listArg.elements.subList(startNum.intValue(),
            endIndex));
        listValues = listArg.elements;
        listValues.subList(startNum.intValue(), endIndex).clear();
        ArrayList<Value> arrayToAdd = new ArrayList<>();
        for (i = 3; i < listArgumentValues.length; ++i) {
          arrayToAdd.add(listArgumentValues[i]);
        }
        // Arguments from the fourth onward are inserted at the start index, so the input list is
        // changed in place and only the removed elements are returned.
        listArg.elements.addAll(startNum.intValue(), arrayToAdd);
        return new ListValue(removedObjects);
      case 3:
        // neq
        int result = 0;
        h6.p_2.a(listArgumentValues.length == 2);
        Value firstArg = listArgumentValues[0];
        Value secondArg = listArgumentValues[1];

        // convert value to a string if it is not a primitive type
        if (firstArg instanceof ObjectValue
            || firstArg instanceof ListValue
            || firstArg instanceof FunctionValue) {
          firstArg = new StringValue(util.SubscriptionUtils.asString(firstArg));
        }

        if (secondArg instanceof ObjectValue
            || secondArg instanceof ListValue
            || secondArg instanceof FunctionValue) {
          secondArg = new StringValue(util.SubscriptionUtils.asString(secondArg));
        }
        // A difference counts only when both sides are strings or both convert to non-NaN numbers.
        // In any other mix, result stays 0 and the call returns false even when the values differ.
        if ((firstArg instanceof StringValue && secondArg instanceof StringValue)
            || (!Double.isNaN(util.SubscriptionUtils.asNumber(firstArg))
            && !Double.isNaN(util.SubscriptionUtils.asNumber(secondArg)))) {
          result = util.SubscriptionUtils.isEqual(secondArg, firstArg) ? 0 : 1;
        }
        return new BooleanValue(result != 0);

      case 4:
        // apply
        h6.p_2.a(listArgumentValues.length == 3);
        h6.p_2.a(listArgumentValues[1] instanceof StringValue);
        h6.p_2.a(listArgumentValues[2] instanceof ListValue);
        Value origThis = listArgumentValues[0];
        String fieldName = ((StringValue) listArgumentValues[1]).value;
        // Only an own entry in fields takes the first branch, which calls it with the argument
        // list alone. A method found through hasMethod gets the receiver prepended as its first
        // argument.
        boolean hasOwnField = origThis.fields != null && origThis.fields.containsKey(fieldName);
        ArrayList<Value> argListForUserFunction =
            new ArrayList<>(((ListValue) listArgumentValues[2]).elements);

        Value resultValue;
        if (hasOwnField) {
          Value field = origThis.getField(fieldName);
          if (field instanceof FunctionValue) {
            resultValue = ((FunctionValue) field).function.evaluate(model,
                argListForUserFunction.toArray(
                    new Value[argListForUserFunction.size()]));
          } else {
            throw new IllegalArgumentException(
                new StringBuilder(23 + fieldName.length())
                    .append("Apply TypeError: ")
                    .append(fieldName)
                    .append(" is not a function")
                    .toString());
          }
        } else if (origThis.hasMethod(fieldName)) {
          Function field = origThis.getMethod(fieldName);
          argListForUserFunction.add(0, origThis);
          resultValue = field.evaluate(model,
              argListForUserFunction.toArray(new Value[argListForUserFunction.size()]));
        } else {
          throw new IllegalArgumentException(new StringBuilder(28 + fieldName.length())
              .append("Apply TypeError: object has no ")
              .append(fieldName)
              .append(" property")
              .toString());
        }
        return resultValue;

      case 5:
        // concat
        h6.p_2.a(listArgumentValues.length > 0);
        h6.p_2.a(listArgumentValues[0] instanceof StringValue);

        // The first argument must be a string; later ones are converted with asString and appended
        // in order.
        StringBuilder buf = new StringBuilder(((StringValue) listArgumentValues[0]).value);
        for (i = 1; i < listArgumentValues.length; ++i) {
          buf.append(util.SubscriptionUtils.asString(listArgumentValues[i]));
        }
        return new StringValue(buf.toString());

      case 6:
        // toLowerCase
        h6.p_2.a(listArgumentValues.length == 1);
        h6.p_2.a(listArgumentValues[0] instanceof StringValue);

        String item = ((StringValue) listArgumentValues[0]).value;
        return new StringValue(item.toLowerCase());

      case 7:
        // Escape Uri Component
        Value escapeInput =
            listArgumentValues.length > 0 ? listArgumentValues[0] : ValueConstants.UNDEFINED;

        h6.p_2.h(escapeInput);
        String uriStr = util.SubscriptionUtils.asString(escapeInput);
        try {
          // The allowed-character set passed here is letters, digits and -_.!~*'(); an encoding
          // failure yields undefined instead of throwing.
          return new StringValue(
              UriEncoder.encode(uriStr,
                  "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()"));
        } catch (UnsupportedEncodingException e) {
          return ValueConstants.UNDEFINED;
        }

        // MatchRegex does a regex match. If it matches, it is true,
        // otherwise it is false.
      default:
        h6.p_2.a(
            listArgumentValues.length == 2 || listArgumentValues.length == 3);
        String stringToMatch = util.SubscriptionUtils.asString(listArgumentValues[0]);
        String patternToMatch = util.SubscriptionUtils.asString(listArgumentValues[1]);
        // Case-insensitive matching is turned on only when a third argument reads "true" in any
        // letter case. UNICODE_CASE is always set, so that flag also covers non-ASCII letters.
        boolResult = listArgumentValues.length >= 3 &&
            "true".equalsIgnoreCase(util.SubscriptionUtils.asString(listArgumentValues[2]));

        int patternParam = boolResult ? Pattern.CASE_INSENSITIVE : 0;

        try {
          Pattern mPattern = Pattern.compile(patternToMatch, patternParam | Pattern.UNICODE_CASE);
          Matcher mMatcher = mPattern.matcher(stringToMatch);
          // find succeeds on any matching substring, so "Hello world" with "WORLD" and "true"
          // returns true. An invalid pattern returns false rather than throwing.
          return new BooleanValue(mMatcher.find());
        } catch (PatternSyntaxException e) {
          return new BooleanValue(false);
        }
    }
  }
}
