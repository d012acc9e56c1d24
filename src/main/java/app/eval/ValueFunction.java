/*
 * Base class for script functions. Its evaluate method checks each argument and resolves it
 * against the context, then passes the resolved values to the subclass's invoke and requires a
 * non-null result.
 */
package app.eval;

import interpreter.EvaluationContext;
import common.Preconditions;

public abstract class ValueFunction implements Function {

    public abstract Value<?> invoke(EvaluationContext context, Value<?>... args);

    @Override
    public final Value<?> evaluate(EvaluationContext context, Value<?>... args) {
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(args != null);
        // Resolved values go into a fresh array, leaving the caller's argument array unchanged.
        Value[] resolved = new Value[args.length];
        for (int i = 0; i < args.length; i++) {
            Preconditions.checkArgument(args[i] != null);
            Preconditions.checkArgument(args[i] != ValueConstants.BREAK);
            Preconditions.checkArgument(args[i] != ValueConstants.CONTINUE);
            resolved[i] = ValueUtils.resolve(context, args[i]);
            // Break and continue markers are rejected again after resolution, so invoke never
            // receives one even if resolving a value produces it.
            Preconditions.checkArgument(resolved[i] != ValueConstants.BREAK);
            Preconditions.checkArgument(resolved[i] != ValueConstants.CONTINUE);
        }
        Value<?> result = invoke(context, resolved);
        // every function has to produce a value
        Preconditions.checkState(result != null);
        return result;
    }
}
