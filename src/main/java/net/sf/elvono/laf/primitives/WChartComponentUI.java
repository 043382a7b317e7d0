/*
 * Renders a chart component as an HTML image whose PNG bytes are drawn on the server with
 * JFreeChart. renderValue writes the image and then the value tooltip. renderContents builds the
 * PNG through buildImage, registers it with the TextWriter under the component's oid and emits an
 * img tag that fetches those bytes back by that name. buildImage turns each chart category into an
 * XYPlot over a date axis, filled with time series from buildTimeSeries. It then draws either the
 * lone plot or several plots stacked under one shared date axis.
 */
package net.sf.elvono.laf.primitives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.primitives.WChart;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;

public class WChartComponentUI extends WPrimitiveComponentUI<WChart> {
	@Override
	public Class getComponent() {
		return WChart.class;
	}

	@Override
	public void renderLabel(WChart component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		CommentHelper.renderTooltipForName(component, out, bundle, type, null);
	}

	@Override
	public void renderValue(WChart component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		WChart primitiveField = component;
		renderContents(out, primitiveField, bundle, type);
		CommentHelper.renderTooltipForValue(component, out, bundle, type);
	}

	/**
	 * Methode utilisée quand le champ est réellement dans sa partie lecture
	 * 
	 * @param out
	 * @param bundle
	 */
	protected void renderContents(TextWriter out, WChart component, CascadingBundle bundle, RenderParameters type) {

		Charts charts = component.getCharts();
		ByteContents image = buildImage(charts);
		// Width and height come from the same Charts values used to draw the PNG, so the img
		// attributes match the picture's pixel size.
		image.setWidth(charts.getWidth());
		image.setHeight(charts.getHeight());
		String name = component.getOid();
		// The bytes are stored under the oid, and the src written below asks for that same name,
		// so the two must use one key.
		out.addFile(name, image);
		out.write("<img ");
		if (image.getWidth() != null)
			out.write(" width=" + image.getWidth());
		if (image.getHeight() != null)
			out.write(" height=" + image.getHeight());
		renderAttributes(component, out);
		out.write(" src='toByte?name=" + name + "' />");
	}

	private ByteContents buildImage(Charts charts) {
		ByteContents ventes = null;

		// A LinkedHashMap keeps categories in the order the Charts iteration yields them, and that
		// becomes the order of the subplots in a combined chart.
		Map<ChartCategories, XYPlot> xyPlots = new LinkedHashMap<>();

		for (ChartCategories chartCategory : charts) {
			TimeSeriesCollection xyDataset = new TimeSeriesCollection();

			for (Chart bchart : chartCategory) {
				// Only TimeSeriesChart entries become series; any other chart kind in a category
				// adds no data.
				if (bchart instanceof TimeSeriesChart) {
					xyDataset.addSeries(buildTimeSeries(charts, bchart));
				}
			}

			Object renderer = null;
			// BAR and FLAT_BAR both draw bars, and FLAT_BAR turns off outlines, gradient painting
			// and shadows to get plain filled bars; XY uses the standard item renderer.
			switch (chartCategory.getType()) {
				case BAR:
					renderer = new XYBarRenderer();
					break;
				case XY:
					renderer = new StandardXYItemRenderer();
					break;
				case FLAT_BAR:
					renderer = new XYBarRenderer();
					((XYBarRenderer) renderer).setDrawBarOutline(false);
					((XYBarRenderer) renderer).setBarPainter(new StandardXYBarPainter());
					((XYBarRenderer) renderer).setShadowVisible(false);
					break;
				default:
					break;
			}

			// Each category gets its own value axis labelled by its measures and its own date axis
			// labelled by its domain.
			NumberAxis rangeAxis1 = new NumberAxis(chartCategory.getMesures());

			DateAxis dateAxis1 = new DateAxis(chartCategory.getDomaine());

			XYPlot plot = new XYPlot(xyDataset, dateAxis1, rangeAxis1, (XYItemRenderer) renderer);
			// Every plot takes its orientation from Charts; an unlisted value leaves the XYPlot
			// default.
			switch (charts.getOrientation()) {
				case HORIZONTAL:
					plot.setOrientation(PlotOrientation.HORIZONTAL);
					break;
				case VERTICAL:
					plot.setOrientation(PlotOrientation.VERTICAL);
					break;
				default:
					break;
			}

			xyPlots.put(chartCategory, plot);

			NumberAxis rangeAxis = ((NumberAxis) plot.getRangeAxis());
			// Range tick marks are shown only for a positive tick range; zero or a negative value
			// hides them.
			if (charts.getTickMarkRange() > 0)
				rangeAxis.setTickMarksVisible(true);
			else
				rangeAxis.setTickMarksVisible(false);

			// A 10% margin above the highest value keeps the tallest bar or point, and its label,
			// clear of the plot edge.
			rangeAxis.setUpperMargin(0.10);
			if (charts.isDisplayItemLabel()) {
				// The pattern {2} makes each label show the item's y value, formatted with the
				// default-locale number format.
				XYItemLabelGenerator generator = new StandardXYItemLabelGenerator("{2}", DateFormat.getDateInstance(), NumberFormat.getNumberInstance());
				plot.getRenderer().setDefaultItemLabelGenerator(generator);
				plot.getRenderer().setDefaultItemLabelsVisible(true);
			}

			// Paints are applied by position in the category's iteration, so the nth chart's paint
			// colours series n; charts without a paint keep the renderer's default colour.
			int seriesIndex = 0;
			for (Chart bchart : chartCategory) {

				if (bchart.getPaint() != null)
					plot.getRenderer().setSeriesPaint(seriesIndex, bchart.getPaint());
				seriesIndex++;
			}
			// The legend entry is hidden only when the whole chart has at most one category and
			// that category holds at most one chart.
			if (chartCategory.getCharts().size() <= 1 && charts.getCharts().size() <= 1) {
				plot.getRenderer().setDefaultSeriesVisibleInLegend(false);
			}

		} // fin charts

		DateAxis domainAxis = null;
		XYPlot charPlot = null;
		Object rootPlot;
		// With one category, its plot is drawn directly and its own date axis is formatted below.
		// With several, the plots are stacked under a new date axis labelled with the first
		// category's domain, with a gap of 10 between them, each sized by its weight.
		if (xyPlots.size() == 1) {
			rootPlot = xyPlots.values().iterator().next();
			domainAxis = (DateAxis) ((XYPlot) rootPlot).getDomainAxis();
		} else {
			CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis(charts.getCharts().get(0).getDomaine()));
			plot.setGap(10.0d);
			PlotOrientation plotOrientation = PlotOrientation.VERTICAL;
			for (java.util.Map.Entry<ChartCategories, XYPlot> entry : xyPlots.entrySet()) {
				// The combined orientation is taken from the last subplot added; every subplot
				// received the same orientation from Charts, so it matches them all.
				plotOrientation = entry.getValue().getOrientation();
				plot.add(entry.getValue(), entry.getKey().getWeight());
			}

			plot.setOrientation(plotOrientation);
			rootPlot = plot;
			domainAxis = (DateAxis) plot.getDomainAxis();
		}

		if (charts.getDateFormat() != null) {
			domainAxis.setDateFormatOverride(charts.getDateFormat());
		}

		// The tick unit follows the period type. For example, WEEK with a tick range of 2 puts a
		// tick every 2 × 7 = 14 days, and MONTH with 3 puts one every 3 months.
		if (charts.getTickMarkRange() > 0) {
			switch (charts.getTimeType()) {
				case DATE:
					domainAxis.setTickUnit(new DateTickUnit(DateTickUnitType.DAY, charts.getTickMarkRange()));
					break;
				case WEEK:
					domainAxis.setTickUnit(new DateTickUnit(DateTickUnitType.DAY, charts.getTickMarkRange() * 7));
					break;
				case MONTH:
					domainAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MONTH, charts.getTickMarkRange()));
					break;
				default:
					break;
			}
		}
		// Date labels are drawn vertically, ticks sit in the middle of each period, and a 15%
		// margin at the end of the date axis leaves space after the last period.
		domainAxis.setVerticalTickLabels(true);
		domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
		domainAxis.setUpperMargin(0.15);
		
		// The final true asks JFreeChart to create a legend.
		JFreeChart chart = new JFreeChart(charts.getTitle(), JFreeChart.DEFAULT_TITLE_FONT, (Plot) rootPlot, true);

		// An IOException while encoding is logged, and the bytes written so far are still wrapped
		// as the PNG result.
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ChartUtils.writeChartAsPNG(out, chart, charts.getWidth(), charts.getHeight(), info);
		} catch (IOException e) {
			Log.getCurrent().error("", e);
		}

		ventes = new ByteContents(ByteContents.ContentCategory.Image, "image/png", out.toByteArray());
		return ventes;
	}

	/**
	 * Converts one chart's items into a JFreeChart series whose period comes from the Charts time
	 * type: the item's date as a Day, its week and year as a Week, or its month and year as a
	 * Month. An unlisted type leaves the series empty.
	 */
	private TimeSeries buildTimeSeries(Charts charts, Chart bchart) {
		TimeSeriesChart tchart = (TimeSeriesChart) bchart;

		TimeSeries timeSeries = new TimeSeries(tchart.getName());

		for (TimeSerieItem v : tchart) {
			Number value = v.getValue();
			switch (charts.getTimeType()) {
				case DATE:
					// TimeSeries.add rejects a second value for a period already present, so two
					// items that fall in the same day, week or month make the add throw.
					timeSeries.add(new Day(v.getDate()), value);
					break;
				case WEEK:
					timeSeries.add(new Week(v.getWeek(), v.getYear()), value);
					break;
				case MONTH:
					timeSeries.add(new Month(v.getMonth(), v.getYear()), value);

					break;
				default:
					break;
			}
		}
		return timeSeries;
	}

}
