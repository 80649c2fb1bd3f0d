package net.melsara.ai.data.model

/** The three ratings of an answer; saveEvaluateQuestion stores them as 1..3. */
enum class EvaluateMode(val value: Int) {
    SoSo(1),
    Good(2),
    Best(3)
}
