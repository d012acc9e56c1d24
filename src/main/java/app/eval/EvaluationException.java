/*
 * Checked IOException subtype that carries only a message, used for evaluation errors.
 */
package app.eval;

import java.io.IOException;

public final class EvaluationException extends IOException {

    public EvaluationException(String detailMessage) {
        super(detailMessage);
    }
}
