/*
 * Holds the given LogConfig together with the logger registered under the name common.
 */
package app.logging;

import logging.LogManager;
import logging.Logger;

import settings.LogConfig;

public final class AppLogger {
   private final LogConfig config;
   private final Logger log;

   public AppLogger(LogConfig var1) {
      Logger var2 = LogManager.getLogger("common");
      this.config = var1;
      this.log = var2;
   }
}
