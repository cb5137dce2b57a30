package com.jaltatro.cronMaker.swing;

import buoy.event.CommandEvent;
import buoy.event.WindowClosingEvent;
import buoy.widget.BButton;
import buoy.widget.BCheckBox;
import buoy.widget.BFrame;
import buoy.widget.BLabel;
import buoy.widget.BOutline;
import buoy.widget.BRadioButton;
import buoy.widget.BScrollPane;
import buoy.widget.BTabbedPane;
import buoy.widget.BTable;
import buoy.widget.BTextField;
import buoy.widget.ColumnContainer;
import buoy.widget.FormContainer;
import buoy.widget.LayoutInfo;
import buoy.widget.RadioButtonGroup;
import buoy.widget.RowContainer;

import com.jaltatro.cronMaker.domain.CronCalculator;
import com.jaltatro.cronMaker.domain.CronField;
import com.jaltatro.cronMaker.domain.CronFormat;
import com.jaltatro.cronMaker.domain.Day;
import com.jaltatro.cronMaker.domain.Month;
import com.jaltatro.cronMaker.domain.Rank;
import com.jaltatro.cronMaker.swing.exception.InvalidCronExpressionException;
import com.jaltatro.cronMaker.swing.exception.InvalidDaysEntryException;
import com.jaltatro.cronMaker.swing.exception.InvalidHoursEntryException;
import com.jaltatro.cronMaker.swing.exception.InvalidInputFormatException;
import com.jaltatro.cronMaker.swing.exception.InvalidMinutesEntryException;
import com.jaltatro.cronMaker.swing.exception.InvalidMonthsEntryException;
import com.jaltatro.cronMaker.swing.exception.NoWeekdaySelectedException;
import com.jaltatro.cronMaker.util.CronMakerUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.renvimex.datamodule.ProjectData;
import org.openide.text.CloneableEditor;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Buoy widget that builds cron expressions, both in Quartz form and in the
 * form used by the node "cron" package.
 */
public class CronMakerWidget extends RowContainer {

    private ResourceBundle resourceBundle;
    
    
    private BTextField minutesIntervalField;
    
    private BTextField hoursIntervalField;
    private RCHourSelector hourlyStartSelector;
    
    private RadioButtonGroup hourlyGroup;
    
    private BTextField dailyDaysField;
    private RadioButtonGroup dailyGroup;
    private RCHourSelector dailyStartSelector;
    
    private BCheckBox mondayBox;
    private BCheckBox tuesdayBox;
    private BCheckBox wednesdayBox;
    private BCheckBox thursdayBox;
    private BCheckBox fridayBox;
    private BCheckBox saturdayBox;
    private BCheckBox sundayBox;
    
    private RadioButtonGroup monthlyGroup;
    private BTextField monthlyDayField;
    private BTextField monthlyMonthsField;
    private RCRankSelector monthlyRankSelector;
    private RCWeekDaySelector monthlyWeekDaySelector;
    private BTextField monthlyWeekdayMonthsField;
    private RCHourSelector monthlyStartSelector;
    
    
    private RadioButtonGroup yearlyGroup;
    private RCMonthSelector yearlyMonthSelector;
    private BTextField yearlyDayField;
    private RCRankSelector yearlyRankSelector;
    private RCWeekDaySelector yearlyWeekDaySelector;
    private RCMonthSelector yearlyOfMonthSelector;
    
   
    private BTabbedPane tabbedPane;
    private BTable nextRunsTable;
    private CronMakerUtil cronMakerUtil;
    
    private Date startDate;
    private BTextField cronFormatField;
    private BLabel startTimeLabel;
    private BTextField cronExpressionField;
    private RCHourSelector weeklyStartSelector;
    private RCHourSelector yearlyStartSelector;
    public Timer timer;
    /**
     * Holds the node-form string of the last expression shown. It starts empty, so the first valid
     * expression always counts as a change and fills the result area. doButton1 also hands out
     * this value.
     */
    public String convCronString="";
    // The Quartz form of the last expression shown.
    private String cronString="";
    /**
     * Static, so every instance shares it. showScreen sets it, and doButton1 reads it to choose
     * between filling this field and pasting into an editor.
     */
    public static JTextField tf=null;
    
    /**
     * Only the utility is created here. setResourceBundle and then init must run before the widget
     * is usable.
     */
    public CronMakerWidget()
    {
    	cronMakerUtil = new CronMakerUtil();
    }
    
	public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }
	
	
    public void init() {
    	// The default start time is today at noon: local midnight plus 43200 seconds, which is 12
    	// hours. Each tab's time selector later overwrites the hour and minute and keeps this
    	// date.
    	startDate = new DateTime().toDateMidnight().toDate();
		startDate = new DateTime(startDate).plus(43200 * 1000L).toDate();
		
        RowContainer content;
        ColumnContainer container;

        LayoutInfo layoutInfo;
        layoutInfo = new LayoutInfo();
        layoutInfo.setInsets(new Insets(0, 0, 0, 0));
        layoutInfo.setPadding(new Dimension(0, 0));
        setDefaultLayout(layoutInfo);
        layoutInfo.setFill(LayoutInfo.BOTH);
    	tabbedPane = new BTabbedPane();

        // {minutes}
        
        minutesIntervalField = new BTextField("1", 3);
        
        // {hours}
        
        hoursIntervalField = new BTextField("1", 3);
        hourlyStartSelector = new RCHourSelector();
        hourlyGroup = new RadioButtonGroup();

        // {days}
        dailyDaysField = new BTextField("1", 3);
        dailyGroup = new RadioButtonGroup();
        dailyStartSelector = new RCHourSelector();

        // {weeks}
       
        mondayBox = new BCheckBox(resourceBundle.getString("monday"), false);
        tuesdayBox = new BCheckBox(resourceBundle.getString("tuesday"),false);
        wednesdayBox = new BCheckBox(resourceBundle.getString("wednesday"), false);
        thursdayBox = new BCheckBox(resourceBundle.getString("thursday"), false);
        fridayBox = new BCheckBox(resourceBundle.getString("friday"), false);
        saturdayBox = new BCheckBox(resourceBundle.getString("saturday"), false);
        sundayBox = new BCheckBox(resourceBundle.getString("sunday"), false);

       
        // {months}
       
        monthlyGroup = new RadioButtonGroup();
        monthlyDayField = new BTextField("1", 3);
        monthlyMonthsField = new BTextField("1", 3);
        monthlyRankSelector = new RCRankSelector();
        monthlyWeekDaySelector = new RCWeekDaySelector();
        monthlyWeekdayMonthsField = new BTextField("1", 3);
        monthlyStartSelector = new RCHourSelector();

        // {years}
      
        yearlyGroup = new RadioButtonGroup();
        yearlyMonthSelector = new RCMonthSelector();
        yearlyDayField = new BTextField("1", 3);
        yearlyRankSelector = new RCRankSelector();
        yearlyWeekDaySelector = new RCWeekDaySelector();
        yearlyOfMonthSelector = new RCMonthSelector();
        
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
       

        // Tabs are added in a fixed order: minutes 0, hourly 1, daily 2, weekly 3, monthly 4,
        // yearly 5. getCronExpression maps the selected index back with these same numbers, so
        // reordering the tabs here means changing it there too.
        BTabbedPane minutes = this.tabbedPane;
        content = new RowContainer();
        content.add(new BLabel(resourceBundle.getString("every")));
        content.add(this.minutesIntervalField);
        content.add(new BLabel(resourceBundle.getString("minutes")));
        container.add(content);
        minutes.add(container, resourceBundle.getString("title.minutes"));
       

        BTabbedPane hourly = this.tabbedPane;
        FormContainer hourlyGrid;
        hourlyGrid = new FormContainer(2, 2);
        RowContainer everyRow;
        
        CronMakerWidget widget = this;
        
        everyRow = new RowContainer();
        // The first radio button added to each group stands for the "every N" option.
        // isOptionSelected compares the selection against the group's first button, so these rows
        // must stay first.
        hourlyGrid.add(new BRadioButton("", true, this.hourlyGroup), 0, 0);
        
        RowContainer atRow;
       
        everyRow.add(new BLabel(widget.resourceBundle.getString("every")));
        everyRow.add(this.hoursIntervalField);
        everyRow.add(new BLabel(widget.resourceBundle.getString("hours")));

        atRow = new RowContainer();
        atRow.add(new BLabel(widget.resourceBundle.getString("at")));
        atRow.add(this.hourlyStartSelector);
        
        hourlyGrid.add(new BRadioButton("", false, this.hourlyGroup), 0, 1);
        hourlyGrid.add(everyRow,1,0,new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        hourlyGrid.add(atRow,1,1,new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
        
        container.add(hourlyGrid);
        hourly.add(container, resourceBundle.getString("title.hourly"));

       
        BTabbedPane days = this.tabbedPane;
        FormContainer daysGrid = new FormContainer(2, 2);
       
        daysGrid.add(new BRadioButton("", true, this.dailyGroup), 0, 0);
        
        everyRow = new RowContainer();
        everyRow.add(new BLabel(widget.resourceBundle.getString("every")));
        everyRow.add(this.dailyDaysField);
        everyRow.add(new BLabel(widget.resourceBundle.getString("days")));

        daysGrid.add(everyRow, 1, 0, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        // second
        daysGrid.add(new BRadioButton("", false, this.dailyGroup), 0, 1);
        
        RowContainer weekdayRow;
       
        weekdayRow = new RowContainer();
        weekdayRow.add(new BLabel(widget.resourceBundle.getString("everyWeekDay")));
        daysGrid.add(weekdayRow, 1, 1, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
       
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
        container.add(daysGrid);
       
        content = new RowContainer();
        content.add(new BLabel(widget.resourceBundle.getString("startTime")));
        content.add(this.dailyStartSelector);
        container.add(content);
        
        days.add(container, resourceBundle.getString("title.daily"));
        
        BTabbedPane weeks = this.tabbedPane;
        FormContainer weeklyGrid;
        weeklyGrid = new FormContainer(4, 2);
        weeklyGrid.setDefaultLayout(new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        
        weeklyGrid.add(this.mondayBox, 0, 0);
        weeklyGrid.add(this.tuesdayBox, 1, 0);
        weeklyGrid.add(this.wednesdayBox, 2, 0);
        weeklyGrid.add(this.thursdayBox, 3, 0);
        
        weeklyGrid.add(this.fridayBox, 0, 1);
        weeklyGrid.add(this.saturdayBox, 1, 1);
        weeklyGrid.add(this.sundayBox, 2, 1);
        
       
        container = new ColumnContainer();
       
        container.add(weeklyGrid);
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
       
        content = new RowContainer();
        content.add(new BLabel(widget.resourceBundle.getString("startTime")));
        widget.weeklyStartSelector = new RCHourSelector();
       
        content.add(widget.weeklyStartSelector);
        container.add(content);

        weeks.add(container, resourceBundle.getString("title.weekly"));
        BTabbedPane months = this.tabbedPane;
        FormContainer monthsGrid = new FormContainer(2, 2);
      
        monthsGrid.add(new BRadioButton("", true, this.monthlyGroup), 0, 0);
        everyRow = new RowContainer();
       
        everyRow.add(new BLabel(widget.resourceBundle.getString("day")));
        everyRow.add(this.monthlyDayField);
        everyRow.add(new BLabel(widget.resourceBundle.getString("ofEvery")));
        everyRow.add(this.monthlyMonthsField);
        everyRow.add(new BLabel(widget.resourceBundle.getString("months")));
        monthsGrid.add(everyRow, 1, 0, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));

        // second row
        monthsGrid.add(new BRadioButton("", false, this.monthlyGroup), 0, 1);
       
        RowContainer weekdayRowm = new RowContainer();
        
        weekdayRowm.add(this.monthlyWeekDaySelector);
        weekdayRowm.add(new BLabel(widget.resourceBundle.getString("ofEvery")));
        weekdayRowm.add(monthlyWeekdayMonthsField);
        weekdayRowm.add(new BLabel(widget.resourceBundle.getString("months")));
        monthsGrid.add(weekdayRowm, 1, 1, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));

        
        
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
        container.add(monthsGrid);

        // start time
        content = new RowContainer();
        content.add(new BLabel(widget.resourceBundle.getString("startTime")));
        content.add(this.monthlyStartSelector);
        container.add(content);

        months.add(container, resourceBundle.getString("title.monthly"));
      
        BTabbedPane years = tabbedPane;
        FormContainer yearlyGrid;
        yearlyGrid = new FormContainer(2, 2);
       
        RowContainer yearlyFirstRow;
        
        yearlyGrid.add(new BRadioButton("", true, this.yearlyGroup), 0, 0);
        yearlyFirstRow = new RowContainer();
       
        yearlyFirstRow.add(new BLabel(widget.resourceBundle.getString("every")));
        yearlyFirstRow.add(this.yearlyMonthSelector);
       yearlyFirstRow.add(this.yearlyDayField);
       yearlyGrid.add(yearlyFirstRow, 1, 0, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));

        RowContainer yearlySecondRow;
       
        yearlyGrid.add(new BRadioButton("", false, this.yearlyGroup), 0, 1);
       yearlySecondRow = new RowContainer();
        
       yearlySecondRow.add(this.yearlyWeekDaySelector);
       yearlySecondRow.add(new BLabel(widget.resourceBundle.getString("of")));
       yearlySecondRow.add(this.yearlyOfMonthSelector);
       yearlyGrid.add(yearlySecondRow, 1, 1, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        
       
        container = new ColumnContainer();
       
        container.add(yearlyGrid);
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
       
        content = new RowContainer();
        content.add(new BLabel(widget.resourceBundle.getString("startTime")));
        widget.yearlyStartSelector = new RCHourSelector();
       
        content.add(widget.yearlyStartSelector);
        container.add(content);

        years.add(container, resourceBundle.getString("title.yearly"));
        
        // Index 4 is the monthly tab, so the widget opens on it. The index only holds while the
        // tabs are added in the order above.
        this.tabbedPane.setSelectedTab(4);
        container = new ColumnContainer();
        container.getDefaultLayout().setAlignment(LayoutInfo.WEST);
        container.getDefaultLayout().setFill(LayoutInfo.BOTH);
    	container.add(new BOutline(tabbedPane,BorderFactory.createTitledBorder(resourceBundle.getString("genCronExp"))));
    	
        BButton generateCronExpressionButton;
        generateCronExpressionButton = new BButton(resourceBundle.getString("btn.genCronExp"));
        layoutInfo = new LayoutInfo();
        layoutInfo.setAlignment(LayoutInfo.WEST);
        layoutInfo.setInsets(new Insets(5, 5, 5, 0));
        generateCronExpressionButton.addEventLink(CommandEvent.class, this, "getCronExpression");
        
        
        this.add(container);
        
      
        
        RowContainer row;
        row = new RowContainer();
        row.add(new BLabel(widget.resourceBundle.getString("enterCronExpression")));
        this.cronExpressionField = new BTextField(20);
        row.add(this.cronExpressionField);
        BButton calcButton;
        calcButton = new BButton(widget.resourceBundle.getString("calcNextDates"));
        row.add(calcButton);
        calcButton.addEventLink(CommandEvent.class, widget, "getCronExpression");

        BOutline inputForm = new BOutline(row, BorderFactory.createTitledBorder(widget.resourceBundle.getString("listNextDates")));
        
        // inner: results fieldset
        // list with next dates
        widget.nextRunsTable = new BTable();
        widget.nextRunsTable.setShowHorizontalLines(true);
        widget.nextRunsTable.setShowVerticalLines(true);
        widget.nextRunsTable.addColumn(widget.resourceBundle.getString("orderNo"));
        widget.nextRunsTable.addColumn(widget.resourceBundle.getString("date"));
        widget.nextRunsTable.setColumnWidth(0, 100);
        widget.nextRunsTable.setColumnWidth(1, 300);

        BScrollPane resultScrollPane = new BScrollPane(widget.nextRunsTable);
        resultScrollPane.setPreferredViewSize(new Dimension(380,250));
        resultScrollPane.setForceWidth(true);

        FormContainer resultForm;
        resultForm = new FormContainer(2, 3);
        resultForm.getDefaultLayout().setAlignment(LayoutInfo.NORTHWEST);
        resultForm.getDefaultLayout().setInsets(new Insets(2, 2, 2, 0));
        resultForm.add(new BLabel(widget.resourceBundle.getString("cronFormat")), 0, 0);
        this.cronFormatField = new BTextField(15);
        resultForm.add(this.cronFormatField, 1, 0);

        this.startTimeLabel = new BLabel();
        resultForm.add(new BLabel(widget.resourceBundle.getString("startTime")), 0, 1);
        resultForm.add(this.startTimeLabel, 1, 1);

        resultForm.add(new BLabel(widget.resourceBundle.getString("nextScheduledDates")), 0, 2);
        resultForm.add(resultScrollPane, 1, 2);
        
        BOutline resultOutline = new BOutline(resultForm,BorderFactory.createTitledBorder(widget.resourceBundle.getString("result")));
        container.add(resultOutline);
        
        BButton bb1 = new BButton("OK");
        bb1.addEventLink(CommandEvent.class, this, "doButton1");
        BButton bb2 = new BButton("Cancel");
        bb2.addEventLink(CommandEvent.class, this, "doButton2");

        RowContainer cont1 = new RowContainer();
    	
        cont1.add(bb1);
        cont1.add(bb2);
     
        
        BOutline bouCont1 = new BOutline(cont1,BorderFactory.createEmptyBorder());
        layoutInfo = new LayoutInfo();
        layoutInfo.setAlignment(LayoutInfo.WEST);
        layoutInfo.setInsets(new Insets(5, 5, 5, 0));
        
        container.add(bouCont1,layoutInfo);
        
        // Monday starts checked, so the weekly tab always yields at least one day until the user
        // clears every box.
        mondayBox.setState(true);
          
		// once a second, refresh the result area whenever the generated expression changes
		timer = new Timer(1000, new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
		 		CronMakerWidget widget = CronMakerWidget.this;
		 		 try {
		 			
		 			 CronFormat c=widget.getCronExpression();
				 		
				 		String convertedCronFormatString = c.getCronFormattedString2();
				 		String cronFormat = c.getCronFormattedString();
			 		// Both forms are compared: the node form has no rank, so a changed rank shows
			 		// only in the Quartz form.
			 		if(!convertedCronFormatString.equals(widget.convCronString) || !cronFormat.equals(widget.cronString))
			 		{
			 			widget.convCronString=convertedCronFormatString;
			 			widget.cronString=cronFormat;
			 	        if (!c.isFull()) {
			 	            throw new InvalidCronExpressionException();
			 	        }
			
			 	       // Lists the next 50 runs of the Quartz-form expression, counted from
			 	       // startDate. That value holds the time just applied by the selected tab.
			 	       List<Date> nextRuns = CronCalculator.getInstance().calcNextRuns(cronFormat, widget.startDate, 50);
			
			 	        widget.nextRunsTable.removeAllRows();
			 	        int cnt = 1;
			 	        for (Date nextRun : nextRuns) {
			 	            Object[] rd = new Object[2];
			 	            rd[0] = cnt++;
			 	            // Dates are always formatted with the US locale, full date and short
			 	            // time, whatever the resource bundle's language.
			 	            rd[1] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.US).format(nextRun);
			 	            widget.nextRunsTable.addRow(rd);
			 	        }
			
			 	        
			 	        widget.cronFormatField.setText(cronFormat);
			 	        widget.startTimeLabel.setText(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.US).format(widget.startDate));
			 	        // This second setText overwrites the one above, so the format field ends
			 	        // up showing the node form.
			 	        widget.cronFormatField.setText(convertedCronFormatString);
			 	        
			 	        // Rows were replaced while the widget was showing, so the layout is
			 	        // recomputed to size the table to them.
			 	        widget.layoutChildren();
			 		}
			 		
		 		}
		 		 catch(InvalidInputFormatException ex)
		 		{}
		 		
		 		catch(Exception ex)
		 		{}
			}
		});
        
		timer.setRepeats(true);
	    timer.start();
    }
    
  
    /**
     * The timer is stopped before closing so it no longer rebuilds expressions. The frame is
     * disposed, since showScreen builds a new one each time.
     */
    public void closeMe()
    {
    	timer.stop();
    	((BFrame) getParent()).dispose();
    }
   
    public void doButton2()
    {
    	closeMe();
    }
    
    /**
     * With no target text field, a node "cron" CronJob snippet that embeds the expression is
     * pasted into the open JavaScript editor. Otherwise the field receives only the expression.
     * Both paths use convCronString, which is the last expression the timer accepted, not the
     * current field state.
     */
    public void doButton1()
    {
    	  if(tf==null)
    	  pasteTextIntoJSEditor("var CronJob = require('cron').CronJob;\nnew CronJob('"+convCronString+"', function() {\n  //your code here\n}, null, true);");
    	  else
    		  tf.setText(convCronString);
    	closeMe();
    }
    
    /**
     * Text goes into every open editor whose class name ends in "CloneableEditor" and whose
     * tooltip starts with ProjectData.VariablesTopComponentFiles. If none match, nothing happens.
     * If several match, each one receives the text.
     */
    public static void pasteTextIntoJSEditor(String text)
    {
    	
    	String folder=ProjectData.VariablesTopComponentFiles;
	
	  	Set<? extends Mode> s=WindowManager.getDefault ().getModes();
	  	
	  	Iterator<? extends Mode> it=s.iterator();
	  	
	  	while (it.hasNext()) {
	  		Mode m=it.next();
	  		for(TopComponent t:WindowManager.getDefault ().getOpenedTopComponents(m))
	  		{
	  			String clz=t.getClass().toString();
	  			String ft=t.getToolTipText();
	  			
	  			if(clz.endsWith("CloneableEditor") && ft.startsWith(folder))
	  			{
	  				CloneableEditor ce=(CloneableEditor) ((CloneableTopComponent) t).getClientProperty("editor");
	  				JEditorPane ed=ce.getEditorPane();
	  				 // Replacing the selection with an empty string first means the insert
	  				 // replaces any selected text rather than sitting next to it. A bad caret
	  				 // position is ignored and the text is dropped.
	  				 ed.replaceSelection("");//remove the current selection first
	  		        try
					{ed.getDocument().insertString(ed.getCaretPosition(), text, null);
					}catch(BadLocationException ere){} 
	  			}
	  		}
	  		
	  	}}

   
    public JPanel getComponent() {
		  
		  return super.getComponent();

    }

    public CronFormat getCronExpression() {
      try {
        CronFormat result = null;

        int selectedTab = this.tabbedPane.getSelectedTab();

        if (selectedTab == 0) {
        	result = this.getMinutelyCronFormat();
		}
        
        else
        // hourly
        if (selectedTab == 1) {
        	
        	CronMakerWidget widget=this;
        		
        		result = new CronFormat();
                boolean timeOptionselected;
                widget.applyTimeSelector(widget.hourlyStartSelector);

                timeOptionselected = isOptionSelected(widget.hourlyGroup);
                
                if (timeOptionselected) {
                    String hours = widget.hoursIntervalField.getText();
                    if (!widget.isPositiveInteger(hours)) {
                        throw new InvalidHoursEntryException();
                    }

                    result.setValue(CronField.MINUTES, "0");
                    result.setValue(CronField.HOURS, "0/" + String.valueOf(hours));

                    result.setValue(CronField.MINUTES2, "0");
                    result.setValue(CronField.HOURS2, "*/" + String.valueOf(hours));
                } else {
                    // The "at" option reads startDate after applyTimeSelector has set it, so the
                    // selected hour and minute become fixed values.
                    result.setValue(CronField.MINUTES, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
                    result.setValue(CronField.HOURS, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));

                    result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
                    result.setValue(CronField.HOURS2, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));
                }
            }
        else
        // daily
        if (selectedTab == 2) {
        	
        	CronMakerWidget widget=this;

        	result = new CronFormat();
            boolean timeOptionselected;
            widget.applyTimeSelector(widget.dailyStartSelector);

            timeOptionselected = isOptionSelected(widget.dailyGroup);
            result.setValue(CronField.MINUTES, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));
            
            result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS2, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));

            
            if (timeOptionselected) {
                String days = widget.dailyDaysField.getText();
                if (!widget.isPositiveInteger(days)) {
                    throw new InvalidDaysEntryException();
                }

                Integer day = Integer.valueOf(widget.dailyDaysField.getText());

                result.setValue(CronField.DAY_OF_MONTH, "1/" + day);
                result.setValue(CronField.DAY_OF_WEEK, "?");
                
                result.setValue(CronField.DAY_OF_MONTH2, "*/" + day);
                result.setValue(CronField.DAY_OF_WEEK2, "*");
            } else {
                    // The node form numbers weekdays with Sunday as 0, so Monday to Friday is
                    // written as 1 to 5.
                    result.setValue(CronField.DAY_OF_WEEK, "MON-FRI");
                    result.setValue(CronField.DAY_OF_MONTH, "?");
                    
                    result.setValue(CronField.DAY_OF_WEEK2, "1,2,3,4,5");
                    result.setValue(CronField.DAY_OF_MONTH2, "*");
                }
        	
        }
        else
        // weekly
        if (selectedTab == 3) {
        	CronMakerWidget widget=this;

        	result = new CronFormat();
            widget.applyTimeSelector(widget.weeklyStartSelector);

                // The two strings grow together, so checking only the first for a separator covers
                // both. Days follow Monday-to-Sunday order. For example, Monday, Wednesday and
                // Sunday give node form "1,3,0", since Sunday is 0 there.
                String dayOfWeek = "";
                String dayOfWeek2 = "";
                if (widget.mondayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Monday.getCronAbbr();
                    dayOfWeek2 += "1";
                }
                if (widget.tuesdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Tuesday.getCronAbbr();
                    dayOfWeek2 += "2";
                }
                if (widget.wednesdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Wednesday.getCronAbbr();
                    dayOfWeek2 += "3";
                }
                if (widget.thursdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Thursday.getCronAbbr();
                    dayOfWeek2 += "4";
                }
                if (widget.fridayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Friday.getCronAbbr();
                    dayOfWeek2 += "5";
                }
                if (widget.saturdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Saturday.getCronAbbr();
                    dayOfWeek2 += "6";
                }
                if (widget.sundayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Sunday.getCronAbbr();
                    dayOfWeek2 += "0";
                }

                // An all-unchecked week is rejected rather than producing an empty day-of-week
                // field.
                if (isBlank(dayOfWeek)) {
                    throw new NoWeekdaySelectedException();
                }

                result.setValue(CronField.DAY_OF_MONTH, "?");
                result.setValue(CronField.DAY_OF_WEEK, dayOfWeek);
                result.setValue(CronField.MINUTES, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
                result.setValue(CronField.HOURS, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));

                
                result.setValue(CronField.DAY_OF_MONTH2, "*");
                result.setValue(CronField.DAY_OF_WEEK2, dayOfWeek2);
                result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
                result.setValue(CronField.HOURS2, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));

                
        }
        else
        // monthly
        if (selectedTab == 4) {
        	CronMakerWidget widget=this;

        	result = new CronFormat();
            boolean timeOptionselected;
            widget.applyTimeSelector(widget.monthlyStartSelector);

            timeOptionselected = isOptionSelected(widget.monthlyGroup);
            result.setValue(CronField.MINUTES, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));
            
            result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS2, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));

            if (timeOptionselected) {
                String day = widget.monthlyDayField.getText();
                if (!widget.isPositiveInteger(day)) {
                    throw new InvalidDaysEntryException();
                }
                

                String month = widget.monthlyMonthsField.getText();
                if (!widget.isPositiveInteger(month)) {
                    throw new InvalidMonthsEntryException();
                }

                result.setValue(CronField.DAY_OF_MONTH, day);
                result.setValue(CronField.MONTH, "1/" + month);
                
                result.setValue(CronField.DAY_OF_MONTH2, day);
                result.setValue(CronField.MONTH2, "*/" + month);
            } else {
                String month2 = widget.monthlyWeekdayMonthsField.getText();
                if (!widget.isPositiveInteger(month2)) {
                    throw new InvalidMonthsEntryException();
                }

                Integer month2Int = Integer.valueOf(month2);
                result.setValue(CronField.MONTH, "1/" + month2Int);

                result.setValue(CronField.DAY_OF_MONTH, "?");
                
                result.setValue(CronField.MONTH2, "*/" + month2Int);
                result.setValue(CronField.DAY_OF_MONTH2, "*");

                List<Rank> ranks = Arrays.asList(Rank.values());
                Rank ranSel = (Rank) widget.monthlyRankSelector.getSelectedValue();
                Day selDay = (Day) widget.monthlyWeekDaySelector.getSelectedValue();
                // The rank number is the rank's position in Rank.values() plus one, so the enum
                // order must match first, second, and so on. For example, the second constant with
                // the selected day gives "<abbr>#2".
                Integer pos = ranks.indexOf(ranSel);
                pos++;

                

                String selDayExprVal = selDay.getCronAbbr();
                selDayExprVal += "#";
                selDayExprVal += pos.intValue();
                result.setValue(CronField.DAY_OF_WEEK, selDayExprVal);
                // The node form takes only the weekday's getCronAbbr2 value, and the rank is not
                // carried over.
                result.setValue(CronField.DAY_OF_WEEK2, selDay.getCronAbbr2());
            }
        }
        else
        // yearly
        if (selectedTab == 5) {
        	
        	CronMakerWidget widget=this;

        	result = new CronFormat();
            boolean timeOptionselected;
            widget.applyTimeSelector(widget.yearlyStartSelector);

            result.setValue(CronField.MINUTES, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));
            
            // This "?" stays only for the fixed-date option. The rank-and-weekday option
            // overwrites it below with the "#" form.
            result.setValue(CronField.DAY_OF_WEEK, "?");

            
            result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(widget.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS2, String.valueOf(new DateTime(widget.startDate).getHourOfDay()));
            result.setValue(CronField.DAY_OF_WEEK2, "*");

            timeOptionselected = isOptionSelected(widget.yearlyGroup);

            // A month's number is its position in Month.values() plus one, so the enum must stay
            // in calendar order. The third constant yields "3".
            List<Month> months = Arrays.asList(Month.values());
            if (timeOptionselected == false) {
          

                List<Rank> ranks = Arrays.asList(Rank.values());
                Rank yearlyRank = (Rank) widget.yearlyRankSelector.getSelectedValue();
                Month yearlyMonth = (Month) widget.yearlyOfMonthSelector.getSelectedValue();
                Day yearlyDay = (Day) widget.yearlyWeekDaySelector.getSelectedValue();

                Integer rankPos = ranks.indexOf(yearlyRank);
                rankPos++;

                Integer monthPos = months.indexOf(yearlyMonth);
                monthPos++;

                result.setValue(CronField.DAY_OF_WEEK, yearlyDay.getCronAbbr() + "#" + rankPos.intValue());
                result.setValue(CronField.DAY_OF_MONTH, "?");
                result.setValue(CronField.MONTH, String.valueOf(monthPos));
                
                result.setValue(CronField.DAY_OF_WEEK2, yearlyDay.getCronAbbr2());
                result.setValue(CronField.DAY_OF_MONTH2, "*");
                result.setValue(CronField.MONTH2, String.valueOf(monthPos));
            } else {
                String day = widget.yearlyDayField.getText();

                if (!widget.isPositiveInteger(day)) {
                    throw new InvalidDaysEntryException();
                }

                Integer yearlyMonthPos = months.indexOf(widget.yearlyMonthSelector.getSelectedValue());
                yearlyMonthPos++;
                result.setValue(CronField.MONTH, String.valueOf(yearlyMonthPos));
                // Going through Integer drops leading zeros, so "07" is stored as "7".
                result.setValue(CronField.DAY_OF_MONTH, Integer.valueOf(day).toString());
                
                 result.setValue(CronField.MONTH2, String.valueOf(yearlyMonthPos));
                result.setValue(CronField.DAY_OF_MONTH2, Integer.valueOf(day).toString());
            }
        }
        

        // The value returned is whatever overrideCronFormat builds from a freshly cleared format
        // and the branch result, not the branch result itself. If the tab index matched no branch,
        // null is passed as the second argument.
        CronFormat cronFormat = new CronFormat();
       cronFormat.clear();
       result = cronMakerUtil.overrideCronFormat(cronFormat, result);

        return result;
      } catch (Throwable e) {
        throw CronMakerWidget.<RuntimeException>sneakyThrow(e);
      }
    }

 
    private CronFormat getMinutelyCronFormat() {
        CronFormat result;
        
        try{
        	String minutes = this.minutesIntervalField.getText();
            if ((minutes == null) || (minutes.length() == 0)) {
                throw new InvalidMinutesEntryException(minutes);
            }

            int minutes2 = 0;
            try {
                // The original text, not the parsed number, goes into the expression below. It is
                // only accepted if Integer.valueOf parses it as it stands, so surrounding spaces
                // fail here.
                minutes2 = Integer.valueOf(minutes);
            } catch (Exception e) {
                throw new InvalidMinutesEntryException(minutes, e);
            }

            if ((minutes2 <= 0) || (minutes2 > 59)) {
                throw new InvalidMinutesEntryException(minutes);
            }

            result = new CronFormat();
           
            result.setValue(CronField.HOURS, "*");
            result.setValue(CronField.MINUTES, "0/" + minutes);
            result.setValue(CronField.SECONDS, "0");
            
            result.setValue(CronField.HOURS2, "*");
            result.setValue(CronField.MINUTES2, "*/" + minutes);
            result.setValue(CronField.SECONDS2, "*");
            
        }catch(Throwable e)
        {throw CronMakerWidget.<RuntimeException>sneakyThrow(e);}
        
        return result;
    }

   

    /**
     * Keeps startDate's date and replaces only the hour and minute. Seconds and milliseconds stay
     * as they were, which is zero for the noon default.
     */
    private void applyTimeSelector(RCHourSelector applyWidget2) {

        MutableDateTime m = new MutableDateTime(startDate);
        m.setHourOfDay(applyWidget2.getHourPart());
        m.setMinuteOfHour(applyWidget2.getMinutePart());

        startDate = m.toDate();
    }

    /**
     * True only when the group's first button is selected. No selection counts as the second
     * option.
     */
    private static boolean isOptionSelected(RadioButtonGroup optionGroup) {
        Object selectedValue = optionGroup.getSelection();

        if (selectedValue == null) {
            return false;
        }

        Object firstValue = optionGroup.getRadioButtons().next();
        return (selectedValue.equals(firstValue));
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        if (s.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Integer.valueOf rejects padding spaces and anything beyond the int range, such as
     * "2147483648", so those count as not an integer.
     */
    private static boolean isInteger(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Integer.valueOf(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Zero and negative values are rejected. There is no upper bound here, so each caller checks
     * its own range, if it has one.
     */
    private boolean isPositiveInteger(String s) {
        if (isInteger(s)) {
            if (Integer.valueOf(s) > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * The target field is stored statically before the widget is built. The resource bundle must
     * be set before init, because init reads labels from it on its first lines.
     */
    public static CronMakerWidget showScreen(JTextField tf2)
    {
    	
    	tf=tf2;
    	BFrame testFrame = new BFrame("Cron Based Scheduler");
        testFrame.setBounds(new Rectangle(0, 0, 500, 300));


       
            CronMakerWidget m=new CronMakerWidget();
       
           
            m.setResourceBundle(ResourceBundle.getBundle("com/jaltatro/cronMaker/swing/resources/CronMakerBundle"));
            m.init();
            testFrame.setContent(m);
            
        // The close box closes the widget as Cancel does.
        testFrame.addEventLink(WindowClosingEvent.class, new Object() {
            @SuppressWarnings("unused")
            void processEvent() {
                m.closeMe();
            }
        });

        testFrame.pack();
        testFrame.setVisible(true);

        // This runs after pack and setVisible, so the frame's size is known when it is centred.
        centerComponent(testFrame.getComponent (), null); // center on primary screen
        return m;
    }
    
    /**
     * With no parent, the component is centred on the screen. Each coordinate is clamped at 0, so
     * a component larger than its area stays anchored at the top-left edge. For example, a 500x300
     * frame on a 1920x1080 screen goes to (710, 390).
     */
    public static void centerComponent( Component c, Component p )
    {  if( c == null )  return;

       Dimension pd = p != null? p.getSize()
                                   : Toolkit.getDefaultToolkit().getScreenSize();

       c.setLocation( Math.max(0,pd.getSize().width /2 - c.getSize().width /2),
                      Math.max(0,pd.getSize().height/2 - c.getSize().height/2) );
    }

    // rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, propagates
        // unchanged. The RuntimeException return type only lets callers write "throw" in front of
        // the call.
        throw (T) thrown;
    }

}
