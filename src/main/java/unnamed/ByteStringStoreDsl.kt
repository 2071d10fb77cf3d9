/*
 * Wraps a ByteStringStore builder so callers can set its value field and then build the finished
 * message.
 */
package unnamed

import com.google.protobuf.ByteString
import unnamed.ByteStringStoreOuterClass.ByteStringStore

/**
 * The private constructor forces creation through Factory.wrap, and setValue changes the passed-in
 * builder itself, not a copy.
 */
class ByteStringStoreDsl private constructor(
    private val builder: ByteStringStore.Builder
) {

    companion object Factory {

        fun wrap(builder: ByteStringStore.Builder): ByteStringStoreDsl {
            return ByteStringStoreDsl(builder)
        }
    }

    fun build(): ByteStringStore {
        return builder.build()
    }

    fun setValue(value: ByteString) {
        builder.setValue(
            value
        )
    }
}
