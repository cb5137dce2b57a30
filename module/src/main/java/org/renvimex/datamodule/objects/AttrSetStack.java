package org.renvimex.datamodule.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups several AttrSetData under one WRID. The no-argument constructor leaves WRID at 0.
 */
public class AttrSetStack{
	public AttrSetStack() {}
	public AttrSetStack(Integer id) {
		this.WRID = id;
	}

	public Integer WRID = 0;//WRID on which the SQL is set to which others refer
	public String mainType = null;
	public Integer connectionID = null;
	public Integer connectionPar = null;
	public List<AttrSetData> sets = new ArrayList<AttrSetData>();
	public String sql = null;
}
