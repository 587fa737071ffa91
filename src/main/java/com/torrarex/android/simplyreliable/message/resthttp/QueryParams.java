/*
 * Collects name/value pairs in insertion order and renders them as a query string without the
 * leading '?'. Duplicate names are kept as separate pairs, and neither names nor values are
 * encoded.
 */
package com.torrarex.android.simplyreliable.message.resthttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryParams implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<QueryParam> queryParams;
	
	public QueryParams() {
		this.queryParams = new ArrayList<QueryParam>();
	}
	
	public void add(String name, String value) {
		queryParams.add(new QueryParam(name, value));
	}
	
	@Override
	public String toString() {
		// For pairs (a,1) and (b,2) the loop builds "a=1&b=2"; with no pairs it returns "".
		Iterator<QueryParam> queryIterator = queryParams.iterator();
		String queryParams = "";
		while(queryIterator.hasNext()) {
			QueryParam qParam = queryIterator.next();
			queryParams += qParam.toString();
			// query param delimiter
			if(queryIterator.hasNext()) {
				// Appended only when another pair follows, so the string never ends with '&'.
				queryParams += "&";
			}
		}
		return queryParams;
	}
	
	class QueryParam implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private String name;
		private String value;
		
		public QueryParam(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			// A null name or value is rendered as the text "null".
			return name + "=" + value;
		}
		
		
	}

}
