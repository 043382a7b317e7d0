/*
 * Groups Chart instances under a title, a chart Type and labels for the domain and the measures,
 * with a weight that defaults to 1. The list is created lazily on the first addChart, which
 * ignores null. Until then, getCharts and iterator return an empty list.
 */
package net.sf.elvono.laf.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChartCategories implements Iterable<Chart>{

	public enum Type { BAR, XY, FLAT_BAR };
	private String title;
	private List<Chart> charts;
	private Type type;
	private int weight = 1;
	private String domaine;
	private String mesures;

	public String getDomaine() {
		return domaine;
	}

	public void setDomaine(String domaine) {
		this.domaine = domaine;
	}

	public String getMesures() {
		return mesures;
	}

	public void setMesures(String mesures) {
		this.mesures = mesures;
	}
	
	public ChartCategories(Type type, String title, String domaine, String mesures){
		setType(type);
		setTitle(title);
		setDomaine(domaine);
		setMesures(mesures);
	}

	/**
	 * Returns the stored list itself once one exists, so changes through the result are visible
	 * here; before that it returns an immutable empty list.
	 */
	public List<Chart> getCharts() {
		if(charts==null) return Collections.emptyList();
		return charts;
	}

	public void addChart(Chart chart) {
		if(chart==null) return;
		if(charts==null) charts=new ArrayList<>();
		charts.add(chart);
	}

	/**
	 * Stores the given list itself, so later addChart calls append to that list; passing null
	 * returns the object to the empty state.
	 */
	public void setCharts(List<Chart> charts) {
		this.charts = charts;
	}

	@Override
	public Iterator<Chart> iterator() {
		if(charts==null) return Collections.<Chart>emptyList().iterator();
		return charts.iterator();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

}
