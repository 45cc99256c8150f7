/*
 * Numbered categories: each fixed kind has a code from 1 to 20 and no label, while Custom holds a
 * caller-supplied label under code 0.
 */
package app.category

sealed class Category (val code: Int, val label: String? = null) {

    object Kind19 : Category(19)

    object Kind11 : Category(11)

    object Kind3 : Category(3)

    object Kind1 : Category(1)

    object Kind18 : Category(18)

    /**
     * Custom is a plain class, so two instances with the same label are not equal.
     */
    class Custom(label: String): Category(0, label)

    object Kind16 : Category(16)

    object Kind14 : Category(14)

    object Kind20 : Category(20)

    object Kind6 : Category(6)

    object Kind15 : Category(15)

    object Kind8 : Category(8)

    object Kind9 : Category(9)

    object Kind2 : Category(2)

    object Kind10 : Category(10)

    object Kind4 : Category(4)

    object Kind17 : Category(17)

    object Kind12 : Category(12)

    object Kind5 : Category(5)

    object Kind7 : Category(7)

    object Kind13 : Category(13)

}
