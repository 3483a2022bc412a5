/*
 * A field annotation kept at run time and readable by reflection, holding one atlas region name as
 * its value.
 */
package content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The atlas region a region field takes, when it differs from the field's name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RegionName {
   String value();
}
