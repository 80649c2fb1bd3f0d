package lib.page.core;

import java.util.List;

/** The evaluate entry of BaseFunction; the functions take their arguments as a list of any form. */
public abstract class FunctionEvaluator {
    public abstract Object evaluate(EvaluationContext evaluationContext, ExpressionContext expressionContext, List<Object> args);
}
