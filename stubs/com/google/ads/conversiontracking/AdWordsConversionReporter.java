// Stand-in for the Google AdWords conversion tracking SDK: records each report in calls and does nothing else.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
	public static final List<String> calls = new ArrayList<String>();

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		calls.add("reportWithConversionId(" + conversionId + "," + label + "," + value + "," + isRepeatable + ")");
	}
}
