// Stand-in for the maker's store-promotion library (not served by any registry): only the store
// the build is published on, "3" being Amazon's.
package com.arthisoft.aispromotion;

public class AisPromotion
{
	public static String myStore = "1";
}
