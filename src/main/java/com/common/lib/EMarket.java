package com.common.lib;

/**
 * The store the app is built for; CConstants fixes it at build time.
 */
public enum EMarket {
	NOOKCOLOR
}
