package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony adapter of Google mediation (AdColonyAdapter): only its class is used,
 * as the key of the mediation extras.
 */
public class AdColonyAdapter {
}
