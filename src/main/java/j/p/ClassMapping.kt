/*
 * Adds javaObjectType to KClass. It takes the Java class behind the KClass and returns it
 * unchanged when it is not primitive. For a primitive it maps the primitive's name to the boxed
 * wrapper class, e.g. int to Integer and void to Void. The cast to ClassBasedDeclarationContainer
 * assumes the KClass is backed by a Java class.
 */
package j.p

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid

/**
 * Returns the Java [Class] corresponding to this Kotlin class.
 * If this class represents a primitive type, the corresponding Java wrapper type is returned.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val result = (this as ClassBasedDeclarationContainer).jClass
        // Reference types such as String are returned as they are.
        if (!result.isPrimitive) return result as Class<T>
        @Suppress("UNCHECKED_CAST")
        return when (result.name) {
            "boolean" -> JavaBoolean::class.java
            "char" -> JavaCharacter::class.java
            "byte" -> JavaByte::class.java
            "short" -> JavaShort::class.java
            "int" -> JavaInteger::class.java
            "float" -> JavaFloat::class.java
            "long" -> JavaLong::class.java
            "double" -> JavaDouble::class.java
            "void" -> JavaVoid::class.java
            else -> result
        } as Class<T>
    }
