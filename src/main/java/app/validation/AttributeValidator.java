package app.validation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;

public interface AttributeValidator {
   Map validateAttributes(Map attributes, String var2, String var3, Set var4);

   List validateList(List list);

   Map validateMap(Map map);

   abstract class DefaultImpls {
      // Fills in the default arguments selected by the bits of mask
      public static Map validateAttributes(AttributeValidator validator, Map attributes, String var2, String var3, Set var4, int mask, Object marker) {
         // A non-null marker means a super call, and defaults cannot be applied to it.
         if(marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: validateAttributes");
         } else {
            // Each bit of mask replaces one argument with its default. For example, mask 12 sets
            // var3 to null and var4 to an empty set, and keeps var2.
            if((mask & 2) != 0) {
               var2 = null;
            }

            if((mask & 4) != 0) {
               var3 = null;
            }

            if((mask & 8) != 0) {
               var4 = SetsKt.emptySet();
            }

            return validator.validateAttributes(attributes, var2, var3, var4);
         }
      }
   }
}
