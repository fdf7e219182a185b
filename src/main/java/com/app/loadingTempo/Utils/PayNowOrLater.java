/*
 * Holds the two payment-timing prompts: index 0 asks about paying on service completion, index 1
 * about paying later.
 */
package com.app.loadingTempo.Utils;

public class PayNowOrLater {
  public   static String[] type = {"Pay on Service Completion?","Pay Later?"};
}
