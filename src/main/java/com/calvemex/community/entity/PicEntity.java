/*
 * Pairs a boolean flag with a mutable string-keyed map created empty per instance.
 */
package com.calvemex.community.entity;

import java.util.HashMap;
import java.util.Map;

public class PicEntity {

	public boolean flg;
	public Map<String, Object> map = new HashMap<String, Object>();
}
