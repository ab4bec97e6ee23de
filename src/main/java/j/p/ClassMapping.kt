package j.p

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Returns the Java [Class] corresponding to this Kotlin class.
 * If this class represents a primitive type, the corresponding Java wrapper type is returned.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Assumes every KClass reaching here is a ClassBasedDeclarationContainer; any other
        // implementation throws ClassCastException.
        val result = (this as ClassBasedDeclarationContainer).jClass
        if (!result.isPrimitive) return result as Class<T>
        // Only primitive classes are swapped. For example, Int::class yields java.lang.Integer
        // instead of the primitive int class.
        @Suppress("UNCHECKED_CAST")
        return when (result.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> result
        } as Class<T>
    }
