/*
 * Builds an Attendee from the cursor's current row. Relationship, type and status are read as
 * ints, the id and email as required strings, and the name as an optional string. Each int is
 * converted through its enum's companion.
 */
package app.calendar.attendee;

import android.database.Cursor;

import expo.modules.calendar.domain.attendee.enums.AttendeeRole;
import expo.modules.calendar.domain.attendee.enums.AttendeeStatus;
import expo.modules.calendar.domain.attendee.enums.AttendeeType;
import expo.modules.calendar.domain.attendee.records.Attendee;

import database.CursorUtils;
import kotlin.jvm.internal.Intrinsics;

public abstract class AttendeeCursorMapper {
   public static final Attendee fromCursor(Cursor var0) {
      Intrinsics.checkNotNullParameter(var0, "<this>");
      int var1 = CursorUtils.getInt$default(var0, "attendeeRelationship", 0, 2, null);
      int var2 = CursorUtils.getInt$default(var0, "attendeeType", 0, 2, null);
      int var3 = CursorUtils.getInt$default(var0, "attendeeStatus", 0, 2, null);
      String var4 = CursorUtils.getString(var0, "_id");
      String var7 = CursorUtils.getOptionalString(var0, "attendeeName");
      String var5 = CursorUtils.getString(var0, "attendeeEmail");
      // The relationship column supplies the attendee's role.
      AttendeeRole var8 = AttendeeRole.Companion.a(var1);
      AttendeeType var6 = AttendeeType.Companion.a(var2);
      AttendeeStatus var9 = AttendeeStatus.Companion.a(var3);
      // The constructor takes status before type, which differs from the order the values were
      // read in.
      return new Attendee(var4, var7, var5, var8, var9, var6);
   }
}
