package app.validation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;

public interface AttributeValidator {
   Map validateAttributes(Map var1, String var2, String var3, Set var4);

   List validateList(List var1);

   Map validateMap(Map var1);

   abstract class DefaultImpls {
      // Fills in the default arguments selected by the bits of var5
      public static Map validateAttributes(AttributeValidator var0, Map var1, String var2, String var3, Set var4, int var5, Object var6) {
         // A non-null marker means a super call, and defaults cannot be applied to it.
         if(var6 != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: validateAttributes");
         } else {
            // Each bit of var5 replaces one argument with its default. For example, mask 12 sets
            // var3 to null and var4 to an empty set, and keeps var2.
            if((var5 & 2) != 0) {
               var2 = null;
            }

            if((var5 & 4) != 0) {
               var3 = null;
            }

            if((var5 & 8) != 0) {
               var4 = SetsKt.emptySet();
            }

            return var0.validateAttributes(var1, var2, var3, var4);
         }
      }
   }
}
