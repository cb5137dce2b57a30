package org.renvimex.datamodule.trends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.renvimex.datamodule.ProjectData;

public class trendAdv {

	public trendAdv() {
	}

	public trendAdv(trendAdv other) {
		copy(other);
	}

	/**
	 * name, desc, json, groupIDs, the lists and the boxed numbers must be non-null in other, or
	 * the copy throws partway through.
	 */
	public void copy(trendAdv other) {
		this.name = new String(other.name);
		this.desc = new String(other.desc);
		this.refresh = new Integer(other.refresh);
		this.number = new Integer(other.number);
		this.viewAccess = new Integer(other.viewAccess);
		this.smoothed = new Integer(other.smoothed);
		this.autoscale = new Boolean(other.autoscale);
		this.min = new Double(other.min);
		this.max = new Double(other.max);
		this.json = new String(other.json);
		this.secondAxes = new ArrayList<ProjectData.trendAdvDlgAxis>();

		// New containers, so later edits to one trend's lists do not reach the other.
		this.groupIDs = new LinkedList<String>(other.groupIDs);

		// Axes and tags are copied element by element, not shared.
		for (ProjectData.trendAdvDlgAxis axis : other.secondAxes) {
			ProjectData.trendAdvDlgAxis a = new ProjectData.trendAdvDlgAxis();
			a.copy(axis);
			this.secondAxes.add(a);
		}

		this.tags = new ArrayList<trendAdvTag>();

		for (trendAdvTag tag : other.tags) {
			trendAdvTag t = new trendAdvTag();
			t.copy(tag);
			this.tags.add(t);
		}

		if (other.translationName == null)
			this.translationName = null;
		else
			this.translationName = new HashMap<String, String>(
					other.translationName);

		if (other.translationDesc == null)
			this.translationDesc = null;
		else
			this.translationDesc = new HashMap<String, String>(
					other.translationDesc);

		// A null background leaves this object's current value, "#FFFFFF" for a new trend.
		try {

			this.background = new String(other.background);

		} catch (Exception e) {
		}

		try {

			this.visuals = new ProjectData.advTrendVisual(other.visuals);

		} catch (Exception e) {
		}
		
		// If any of these four fails, all four revert to defaults, including those already copied.
		try {
			this.chartType = new Integer(other.chartType);
			this.ganttBinary = new Boolean(other.ganttBinary);
			this.ganttStacked = new Boolean(other.ganttStacked);
			this.ganttLabels = new String(other.ganttLabels);
		} 
		catch (Exception e)
		{
			this.chartType = 0;
			this.ganttBinary = true;
			this.ganttStacked = false;
			this.ganttLabels = "";
		}

	}

	public String name = "";// name of the trend
	public String desc = "";// description of the trend
	public Integer refresh = 1000;// in milliseconds
	public Integer number = 100;// number of samples
	public Integer chartType = 0;
	public Boolean ganttBinary = true;
	public Boolean ganttStacked = false;		
	public String ganttLabels = "";
	public Integer viewAccess = -1;
	public Integer smoothed = 0;
	public Boolean autoscale = true;
	public Double min = 0.0;
	public Double max = 100.0;
	public List<ProjectData.trendAdvDlgAxis> secondAxes = new ArrayList<ProjectData.trendAdvDlgAxis>();
	public List<trendAdvTag> tags = new ArrayList<trendAdvTag>();

	public String json = "";

	public LinkedList<String> groupIDs = new LinkedList<String>();

	public Map<String, String> translationName = null;
	public Map<String, String> translationDesc = null;

	public String background = "#FFFFFF";

	public ProjectData.advTrendVisual visuals = new ProjectData.advTrendVisual();
}
