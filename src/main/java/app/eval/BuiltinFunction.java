/*
 * Runs one of several script built-ins, chosen by the integer given at construction: array
 * concatenation, in-place array push, a negated comparison, returning the last argument, property
 * assignment, subtraction, string split, URL encoding, and a catch-all byte re-encoding between
 * text, hex and Base64 forms. It extends ValueFunction, so invoke receives arguments that are
 * already resolved and free of break and continue markers. Argument counts and types are enforced
 * with precondition checks, which throw on a mismatch.
 */
package app.eval;

import android.util.Base64;

import values.SubscriptionUtils;
import common.Preconditions;
import interpreter.EvaluationContext;
import logging.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Built-in operations, selected by an opcode.
 */
public final class BuiltinFunction extends ValueFunction {

    /**
     * Fixed at construction; codes 0 to 7 select specific operations, and any other value falls
     * through to the encoding operation.
     */
    public final int opcode;

    public BuiltinFunction(int code) {
        super();
        this.opcode = code;
    }

    @Override
    public final Value invoke(EvaluationContext context, Value... args) {
        int byteFormat;
        boolean sign;
        switch (this.opcode) {
            // Concatenation copies the first array's elements into a new list, then appends each
            // further argument, flattening array arguments by one level. For example,
            // concat([1,2], 3, [4,[5]]) gives [1,2,3,4,[5]], and the input arrays are not
            // modified.
            case 0:
                Preconditions.checkArgument(args.length > 0);
                Preconditions.checkArgument(args[0] instanceof ArrayValue);
                ArrayValue arrayValue = (ArrayValue) args[0];
                ArrayList arrayList = new ArrayList();
                for (Value element : arrayValue.elements) {
                    arrayList.add(element);
                }
                for (int i = 1; i < args.length; i++) {
                    Value arg = args[i];
                    if (arg instanceof ArrayValue) {
                        for (Value nested : ((ArrayValue) arg).elements) {
                            arrayList.add(nested);
                        }
                    } else {
                        arrayList.add(arg);
                    }
                }
                return new ArrayValue(arrayList);
            // Push appends every argument after the first onto the first array in place and
            // returns the resulting length as a number.
            case 1:
                Preconditions.checkArgument(args.length > 0);
                Preconditions.checkArgument(args[0] instanceof ArrayValue);
                ArrayValue arrayValue2 = (ArrayValue) args[0];
                int size = arrayValue2.elements.size();
                // Sizes the array to its old size plus the number of pushed values, so size 2 with
                // three extra arguments becomes length 4.
                arrayValue2.setLength((args.length + size) - 1);
                for (int i2 = 1; i2 < args.length; i2++) {
                    Value arg = args[i2];
                    if (size < 0) {
                        throw new IndexOutOfBoundsException();
                    }
                    ArrayList elements = arrayValue2.elements;
                    // Extends the array by one slot when the write position is at or past the
                    // list's end, so the set call below stays within bounds.
                    if (size >= elements.size()) {
                        arrayValue2.setLength(size + 1);
                    }
                    elements.set(size, arg);
                    size++;
                }
                // The final write position equals the new length; pushing two values onto a
                // three-element array returns 5.
                return new NumberValue((double) size);
            // Takes exactly two arguments and returns the negation of compareValues, called with
            // them in reversed order.
            case 2:
                Preconditions.checkArgument(args.length == 2);
                return new BooleanValue(!SubscriptionUtils.compareValues(args[1], args[0]));
            // Returns only the last argument, so for arguments (a, b, c) the result is c.
            case 3:
                Preconditions.checkArgument(args.length > 0);
                return args[args.length - 1];
            // Property assignment sets key args[1] to value args[2] on target args[0]. The target
            // may not be null or undefined, and no argument may be a control value. Primitive
            // targets are left untouched, and every path returns the assigned value.
            case 4:
                Preconditions.checkArgument(args.length == 3);
                Value value = args[0];
                Value value2 = args[1];
                Value value3 = args[2];
                Preconditions.checkArgument(value != ValueConstants.NULL);
                Preconditions.checkArgument(value != ValueConstants.UNDEFINED);
                Preconditions.checkArgument(!ValueUtils.isControlValue(value));
                Preconditions.checkArgument(!ValueUtils.isControlValue(value2));
                Preconditions.checkArgument(!ValueUtils.isControlValue(value3));
                if (!ValueUtils.isPrimitive(value)) {
                    String key = SubscriptionUtils.asString(value2);
                    if (value instanceof ListValue) {
                        ListValue listValue = (ListValue) value;
                        // A read-only object silently keeps its old properties.
                        if (!listValue.readOnly) {
                            listValue.setProperty(key, value3);
                        }
                    } else {
                        if (value instanceof ArrayValue) {
                            ArrayValue arrayValue3 = (ArrayValue) value;
                            // Assigning to length resizes the array, but only to a finite whole
                            // number; 2.5 fails the check.
                            if ("length".equals(key)) {
                                double length = SubscriptionUtils.asNumber(value3);
                                Preconditions.checkArgument(!Double.isInfinite(length) && length == Math.floor(length));
                                arrayValue3.setLength((int) length);
                                return value3;
                            }
                            double index = SubscriptionUtils.asNumber(value2);
                            if (!Double.isInfinite(index) && index >= 0.0d) {
                                int position = (int) index;
                                // only canonical integer keys address array elements
                                if (key.equals(Integer.toString(position))) {
                                    if (position < 0) {
                                        throw new IndexOutOfBoundsException();
                                    }
                                    ArrayList elements = arrayValue3.elements;
                                    if (position >= elements.size()) {
                                        // Writing past the end grows the array first, so key 5 on
                                        // a three-element array makes it six long.
                                        arrayValue3.setLength(position + 1);
                                    }
                                    elements.set(position, value3);
                                    return value3;
                                }
                            }
                        }
                        // Any other key on an array, and any key on another kind of object,
                        // becomes an ordinary named property.
                        value.setProperty(key, value3);
                    }
                }
                return value3;
            // Subtraction is done by adding the negated second operand, so with arguments 7 and 3,
            // add is called with 7 and -3.
            case 5:
                Preconditions.checkArgument(args.length == 2);
                return new NumberValue(SubscriptionUtils.add(args[0], new NumberValue(
                        SubscriptionUtils.asNumber(args[1]) * -1.0d)));
            // Split returns a one-element array holding the string when no separator is given.
            // Otherwise it splits on the separator as a regular expression and keeps trailing
            // empty pieces with limit -1, so "a,b," split on "," gives a, b and an empty string.
            // An empty separator instead uses limit 0, which drops them.
            case 6:
                Preconditions.checkArgument(args.length == 1 || args.length == 2);
                Preconditions.checkArgument(args[0] instanceof StringValue);
                ArrayList arrayList2 = new ArrayList();
                if (args.length == 1) {
                    arrayList2.add(args[0]);
                } else {
                    String str = ((StringValue) args[0]).value;
                    String separator = SubscriptionUtils.asString(args[1]);
                    boolean equals = separator.equals("");
                    String[] split = str.split(separator, equals ? 0 : -1);
                    // splitting on an empty separator leaves a leading empty string, which is skipped
                    int i = (equals && split.length > 0 && split[0].equals("")) ? 1 : 0;
                    for (; i < split.length; i++) {
                        arrayList2.add(new StringValue(split[i]));
                    }
                }
                return new ArrayValue(arrayList2);
            // URL-encodes the string form of the first argument, or of undefined when no argument
            // is given; an unsupported encoding yields undefined.
            case 7:
                Value value5;
                if (args.length > 0) {
                    value5 = args[0];
                    Preconditions.checkNotNull(value5);
                } else {
                    value5 = ValueConstants.UNDEFINED;
                }
                String raw = SubscriptionUtils.asString(value5);
                try {
                    return new StringValue(UrlCodec.encode(raw, ""));
                } catch (UnsupportedEncodingException e) {
                    return ValueConstants.UNDEFINED;
                }
            // The arguments are the input string, the input format (default text), the output
            // format (default base16) and an optional flag that drops Base64 padding. An unknown
            // format throws.
            default:
                Preconditions.checkArgument(args.length > 0);
                String input = SubscriptionUtils.asString(args[0]);
                String inputFormat = args.length > 1 ? SubscriptionUtils.asString(args[1]) : "text";
                String outputFormat = args.length > 2 ? SubscriptionUtils.asString(args[2]) : "base16";
                if (args.length > 3) {
                    sign = SubscriptionUtils.asBoolean(args[3]);
                } else {
                    sign = false;
                }
                // Base64 flags: never wrapped (2), without padding (1) when requested
                if (sign) {
                    byteFormat = 3;
                } else {
                    byteFormat = 2;
                }
                byte[] decode;
                try {
                    if ("text".equals(inputFormat)) {
                        // Text input is converted with the platform default charset.
                        decode = input.getBytes();
                    } else if ("base16".equals(inputFormat)) {
                        decode = DebugLog.decodeHex(input);
                    } else if ("base64".equals(inputFormat)) {
                        decode = Base64.decode(input, byteFormat);
                    } else if (!"base64url".equals(inputFormat)) {
                        throw new UnsupportedOperationException(
                                new StringBuilder(String.valueOf(inputFormat).length() + 30).append(
                                        "Encode: unknown input format: ")
                                        .append(inputFormat).toString());
                    } else {
                        // 8 selects the URL-safe alphabet
                        decode = Base64.decode(input, byteFormat | 8);
                    }
                } catch (IllegalArgumentException e2) {
                    // A decoding failure is rethrown with only the input format's name in the
                    // message, not the offending input.
                    throw new RuntimeException(
                            new StringBuilder(String.valueOf(inputFormat).length() + 22).append(
                                    "Encode: invalid input:").append(inputFormat).toString());
                }
                if ("base16".equals(outputFormat)) {
                    return new StringValue(DebugLog.encodeHex(decode));
                }
                if ("base64".equals(outputFormat)) {
                    return new StringValue(Base64.encodeToString(decode, byteFormat));
                }
                if (!"base64url".equals(outputFormat)) {
                    throw new RuntimeException(new StringBuilder(String.valueOf(
                            outputFormat).length() + 31).append("Encode: unknown output format: ")
                            .append(outputFormat).toString());
                }
                // The only format left here is base64url, encoded with the URL-safe alphabet and
                // the same wrap and padding flags as base64.
                return new StringValue(Base64.encodeToString(decode, byteFormat | 8));
        }
    }
}
