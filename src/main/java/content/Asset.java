/*
 * A field annotation kept at run time, so that AssetAssigner can read it through reflection.
 */
package content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an AssetContainer that AssetAssigner loads: value is the file under the
 * container's prefix, parameter names the container field holding its loader parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Asset {
   String value();

   /**
    * Empty means the asset loads without loader parameters.
    */
   String parameter() default "";
}
