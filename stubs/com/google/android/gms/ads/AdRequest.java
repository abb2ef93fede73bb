// Stand-in for the ads library's AdRequest: no registry here serves the ads library and an ad
// service is not rebuilt. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
