package com.salesforce.api.System;

/**
 * Stands in for the host runtime's root class of compiled Apex classes
 * (InternalTypeInfos.APEX_OBJECT): a class without {@code extends} calls its no-arg constructor.
 */
public class ApexObject {
}
