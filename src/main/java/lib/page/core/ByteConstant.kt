package lib.page.core

class ByteConstant(value: Byte) : ya2<Byte>(value) {
        override fun toString(): String {
            // Renders as Kotlin source text; a value of 5 prints "5.toByte()".
            return "${a.toInt()}.toByte()"
        }

        override fun a(module: e63): dq2 {
            return module.n().t(jl3.BYTE)
        }
    }
