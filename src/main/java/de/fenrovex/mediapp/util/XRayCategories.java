package de.fenrovex.mediapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.XRayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Body parts and their sub-parts for x-ray recordings. The body parts are R.array.bodyparts, whose
 * entry 0 is a placeholder. Sub-parts are found by the body part's text in
 * R.array.xray_bodyparts_with_subparts; R.array.xray_bodysubparts holds, at the same position,
 * the array of that body part's sub-parts (entry 0 again a placeholder).
 */
public class XRayCategories {

	/**
	 * All body parts in resource order; entry 0 is the placeholder.
	 */
	public static String[] getBodyparts(Context context) {
		return context.getResources().getStringArray(R.array.bodyparts);
	}

	/**
	 * The sub-parts of the given body part, entry 0 being the placeholder, or null if the body part
	 * has no sub-parts.
	 */
	public static String[] getBodysubparts(Context context, String bodypart) {
		Resources resources = context.getResources();
		int index = Arrays.asList(resources.getStringArray(R.array.xray_bodyparts_with_subparts))
				.indexOf(bodypart);
		if (index == -1) {
			return null;
		}
		TypedArray subpartArrays = resources.obtainTypedArray(R.array.xray_bodysubparts);
		int subpartsId = subpartArrays.getResourceId(index, 0);
		subpartArrays.recycle();
		return resources.getStringArray(subpartsId);
	}

	/**
	 * Splits the x-rays into one list per body part, aligned with getBodyparts. X-rays without a
	 * body part, or with one that is not in the array, go to list 0. The lists are new and may be
	 * changed by the caller.
	 */
	public static List<List<XRayItem>> groupXRaysByBodypart(Context context, List<XRayItem> xRayItems) {
		List<String> bodyparts = Arrays.asList(getBodyparts(context));
		List<List<XRayItem>> groups = new ArrayList<List<XRayItem>>(bodyparts.size());
		for (int i = 0; i < bodyparts.size(); i++) {
			groups.add(new ArrayList<XRayItem>());
		}
		for (XRayItem xRayItem : xRayItems) {
			int index = bodyparts.indexOf(xRayItem.getBodypart());
			if (index == -1) {
				index = 0;
			}
			groups.get(index).add(xRayItem);
		}
		return groups;
	}
}
