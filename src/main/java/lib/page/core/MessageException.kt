package lib.page.core

/**
 * 생성자에 전달받은 메시지로 초기화한다.
 *
 * @param message 예외의 원인을 나타내는 메시지.
 */
open class MessageException(message: String) : InvalidValueException(message)
