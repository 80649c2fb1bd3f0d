package lib.page.core

/**
 * Represents a one-argument function that transforms input values to any other output values
 * 어떤 출력값으로든 입력값을 변환하는 하나의 인수 함수를 나타냅니다
 *
 * @param P1 input values type
 * @param R result value
 */
public fun interface Transform1<P1, R : Any> : ResultFunction<R> {
    /**
     * operator allows f(x), and infix allows f invoke x.
     */
    public operator infix fun invoke(input: P1): R
}
