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

    /**
     * init reads every label from this bundle, so it must be set first; showScreen does this.
     */
    private ResourceBundle resourceBundle;
    
    
    /**
     * Minute step for tab 0; getMinutelyCronFormat accepts only whole numbers from 1 to 59.
     */
    private BTextField minutesIntervalField;
    
    private BTextField hoursIntervalField;
    /**
     * Start time for the hourly tab's second option; getCronExpression copies its hour and minute
     * into startDate.
     */
    private RCHourSelector hourlyStartSelector;
    
    /**
     * The first radio added to this group means "every N hours"; isOptionSelected tests for that
     * first button.
     */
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
    
   
    /**
     * The tab index, from 0 (minutes) to 5 (yearly), is the key getCronExpression switches on, so
     * the order of tabbedPane.add calls in init must match it.
     */
    private BTabbedPane tabbedPane;
    private BTable nextRunsTable;
    private CronMakerUtil cronMakerUtil;
    
    /**
     * Shared by getCronExpression and the timer: each tab's applyTimeSelector overwrites its hour
     * and minute, the expressions read them back, and the timer lists next runs starting from it.
     */
    private Date startDate;
    /**
     * Shows the node form after each refresh, since the timer's second setText replaces the first.
     */
    private BTextField cronFormatField;
    private BLabel startTimeLabel;
    private BTextField cronExpressionField;
    private RCHourSelector weeklyStartSelector;
    private RCHourSelector yearlyStartSelector;
    public Timer timer;
    /**
     * The node form of the last expression the timer saw change; doButton1 hands this value on, so
     * it is empty until the first successful tick.
     */
    public String convCronString="";
    // The Quartz form of the last expression shown.
    private String cronString="";
    /**
     * Static, so each showScreen call replaces it for every widget; null makes OK insert a snippet
     * into editors instead.
     */
    public static JTextField tf=null;
    
    public CronMakerWidget()
    {
    	cronMakerUtil = new CronMakerUtil();
    }
    
	public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }
	
	
    public void init() {
    	// Today at midnight in the default time zone; the next line adds 43200 seconds (12 hours),
    	// so the default start is noon today.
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
    	// Tabs are added below in the order minutes, hourly, daily, weekly, monthly, yearly,
    	// giving indexes 0 to 5.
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
       

        content = new RowContainer();
        content.add(new BLabel(resourceBundle.getString("every")));
        content.add(this.minutesIntervalField);
        content.add(new BLabel(resourceBundle.getString("minutes")));
        container.add(content);
        tabbedPane.add(container, resourceBundle.getString("title.minutes"));
       

        FormContainer hourlyGrid;
        hourlyGrid = new FormContainer(2, 2);
        RowContainer everyRow;
        
        
        everyRow = new RowContainer();
        // The first button added to hourlyGroup is "every N hours" and starts selected;
        // isOptionSelected depends on it coming first.
        hourlyGrid.add(new BRadioButton("", true, this.hourlyGroup), 0, 0);
        
        RowContainer atRow;
       
        everyRow.add(new BLabel(this.resourceBundle.getString("every")));
        everyRow.add(this.hoursIntervalField);
        everyRow.add(new BLabel(this.resourceBundle.getString("hours")));

        atRow = new RowContainer();
        atRow.add(new BLabel(this.resourceBundle.getString("at")));
        atRow.add(this.hourlyStartSelector);
        
        hourlyGrid.add(new BRadioButton("", false, this.hourlyGroup), 0, 1);
        hourlyGrid.add(everyRow,1,0,new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        hourlyGrid.add(atRow,1,1,new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
        
        container.add(hourlyGrid);
        tabbedPane.add(container, resourceBundle.getString("title.hourly"));

       
        // Row 0 is "every N days" and row 1 is "every weekday"; the first radio button again marks
        // the first option.
        FormContainer daysGrid = new FormContainer(2, 2);
       
        daysGrid.add(new BRadioButton("", true, this.dailyGroup), 0, 0);
        
        everyRow = new RowContainer();
        everyRow.add(new BLabel(this.resourceBundle.getString("every")));
        everyRow.add(this.dailyDaysField);
        everyRow.add(new BLabel(this.resourceBundle.getString("days")));

        daysGrid.add(everyRow, 1, 0, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        // second
        daysGrid.add(new BRadioButton("", false, this.dailyGroup), 0, 1);
        
        RowContainer weekdayRow;
       
        weekdayRow = new RowContainer();
        weekdayRow.add(new BLabel(this.resourceBundle.getString("everyWeekDay")));
        daysGrid.add(weekdayRow, 1, 1, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
       
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
        container.add(daysGrid);
       
        content = new RowContainer();
        content.add(new BLabel(this.resourceBundle.getString("startTime")));
        content.add(this.dailyStartSelector);
        container.add(content);
        
        tabbedPane.add(container, resourceBundle.getString("title.daily"));
        
        FormContainer weeklyGrid;
        // Four columns and two rows: Monday to Thursday on top, Friday to Sunday below.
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
        content.add(new BLabel(this.resourceBundle.getString("startTime")));
        this.weeklyStartSelector = new RCHourSelector();
       
        content.add(this.weeklyStartSelector);
        container.add(content);

        tabbedPane.add(container, resourceBundle.getString("title.weekly"));
        // Row 0 is "day D of every M months"; row 1 picks a weekday and a month step.
        FormContainer monthsGrid = new FormContainer(2, 2);
      
        monthsGrid.add(new BRadioButton("", true, this.monthlyGroup), 0, 0);
        everyRow = new RowContainer();
       
        everyRow.add(new BLabel(this.resourceBundle.getString("day")));
        everyRow.add(this.monthlyDayField);
        everyRow.add(new BLabel(this.resourceBundle.getString("ofEvery")));
        everyRow.add(this.monthlyMonthsField);
        everyRow.add(new BLabel(this.resourceBundle.getString("months")));
        monthsGrid.add(everyRow, 1, 0, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));

        // second row
        monthsGrid.add(new BRadioButton("", false, this.monthlyGroup), 0, 1);
       
        RowContainer monthlyWeekdayRow = new RowContainer();
        
        monthlyWeekdayRow.add(this.monthlyWeekDaySelector);
        monthlyWeekdayRow.add(new BLabel(this.resourceBundle.getString("ofEvery")));
        monthlyWeekdayRow.add(monthlyWeekdayMonthsField);
        monthlyWeekdayRow.add(new BLabel(this.resourceBundle.getString("months")));
        monthsGrid.add(monthlyWeekdayRow, 1, 1, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));

        
        
        container = new ColumnContainer();
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
        container.add(monthsGrid);

        // start time
        content = new RowContainer();
        content.add(new BLabel(this.resourceBundle.getString("startTime")));
        content.add(this.monthlyStartSelector);
        container.add(content);

        tabbedPane.add(container, resourceBundle.getString("title.monthly"));
      
        FormContainer yearlyGrid;
        // Row 0 is month plus day of month; row 1 is weekday of month.
        yearlyGrid = new FormContainer(2, 2);
       
        RowContainer yearlyFirstRow;
        
        yearlyGrid.add(new BRadioButton("", true, this.yearlyGroup), 0, 0);
        yearlyFirstRow = new RowContainer();
       
        yearlyFirstRow.add(new BLabel(this.resourceBundle.getString("every")));
        yearlyFirstRow.add(this.yearlyMonthSelector);
       yearlyFirstRow.add(this.yearlyDayField);
       yearlyGrid.add(yearlyFirstRow, 1, 0, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));

        RowContainer yearlySecondRow;
       
        yearlyGrid.add(new BRadioButton("", false, this.yearlyGroup), 0, 1);
       yearlySecondRow = new RowContainer();
        
       yearlySecondRow.add(this.yearlyWeekDaySelector);
       yearlySecondRow.add(new BLabel(this.resourceBundle.getString("of")));
       yearlySecondRow.add(this.yearlyOfMonthSelector);
       yearlyGrid.add(yearlySecondRow, 1, 1, new LayoutInfo(LayoutInfo.WEST, LayoutInfo.NONE));
        
       
        container = new ColumnContainer();
       
        container.add(yearlyGrid);
        container.setDefaultLayout(new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE));
       
        content = new RowContainer();
        content.add(new BLabel(this.resourceBundle.getString("startTime")));
        this.yearlyStartSelector = new RCHourSelector();
       
        content.add(this.yearlyStartSelector);
        container.add(content);

        tabbedPane.add(container, resourceBundle.getString("title.yearly"));
        
        // Index 4 opens the widget on the monthly tab.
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
        // Buoy calls getCronExpression by name on each CommandEvent; the method returns a value,
        // which the event link ignores.
        generateCronExpressionButton.addEventLink(CommandEvent.class, this, "getCronExpression");
        
        
        // The container is added here, but widgets added to it later still show because the
        // container is added by reference.
        this.add(container);
        
      
        
        RowContainer row;
        row = new RowContainer();
        row.add(new BLabel(this.resourceBundle.getString("enterCronExpression")));
        this.cronExpressionField = new BTextField(20);
        row.add(this.cronExpressionField);
        BButton calcButton;
        calcButton = new BButton(this.resourceBundle.getString("calcNextDates"));
        row.add(calcButton);
        // The button only triggers getCronExpression; the result area itself is refreshed by the
        // timer.
        calcButton.addEventLink(CommandEvent.class, this, "getCronExpression");

        BOutline inputForm = new BOutline(row, BorderFactory.createTitledBorder(this.resourceBundle.getString("listNextDates")));
        
        // inner: results fieldset
        // list with next dates
        this.nextRunsTable = new BTable();
        // Two columns: a 1-based run number and the run time formatted as a full date with a short
        // time in US style.
        this.nextRunsTable.setShowHorizontalLines(true);
        this.nextRunsTable.setShowVerticalLines(true);
        this.nextRunsTable.addColumn(this.resourceBundle.getString("orderNo"));
        this.nextRunsTable.addColumn(this.resourceBundle.getString("date"));
        this.nextRunsTable.setColumnWidth(0, 100);
        this.nextRunsTable.setColumnWidth(1, 300);

        BScrollPane resultScrollPane = new BScrollPane(this.nextRunsTable);
        resultScrollPane.setPreferredViewSize(new Dimension(380,250));
        resultScrollPane.setForceWidth(true);

        FormContainer resultForm;
        // Two columns and three rows: format, start time and the scroll pane of next runs.
        resultForm = new FormContainer(2, 3);
        resultForm.getDefaultLayout().setAlignment(LayoutInfo.NORTHWEST);
        resultForm.getDefaultLayout().setInsets(new Insets(2, 2, 2, 0));
        resultForm.add(new BLabel(this.resourceBundle.getString("cronFormat")), 0, 0);
        this.cronFormatField = new BTextField(15);
        resultForm.add(this.cronFormatField, 1, 0);

        this.startTimeLabel = new BLabel();
        resultForm.add(new BLabel(this.resourceBundle.getString("startTime")), 0, 1);
        resultForm.add(this.startTimeLabel, 1, 1);

        resultForm.add(new BLabel(this.resourceBundle.getString("nextScheduledDates")), 0, 2);
        resultForm.add(resultScrollPane, 1, 2);
        
        BOutline resultOutline = new BOutline(resultForm,BorderFactory.createTitledBorder(this.resourceBundle.getString("result")));
        container.add(resultOutline);
        
        BButton okButton = new BButton("OK");
        // OK and Cancel are bound by method name, so renaming doButton1 or doButton2 breaks them
        // without a compile error.
        okButton.addEventLink(CommandEvent.class, this, "doButton1");
        BButton cancelButton = new BButton("Cancel");
        cancelButton.addEventLink(CommandEvent.class, this, "doButton2");

        RowContainer buttonRow = new RowContainer();
    	
        buttonRow.add(okButton);
        buttonRow.add(cancelButton);
     
        
        BOutline buttonOutline = new BOutline(buttonRow,BorderFactory.createEmptyBorder());
        layoutInfo = new LayoutInfo();
        layoutInfo.setAlignment(LayoutInfo.WEST);
        layoutInfo.setInsets(new Insets(5, 5, 5, 0));
        
        container.add(buttonOutline,layoutInfo);
        
        // At least one weekday starts checked, so the weekly tab yields an expression without
        // throwing NoWeekdaySelectedException.
        mondayBox.setState(true);
          
		// once a second, refresh the result area whenever the generated expression changes
		timer = new Timer(1000, new ActionListener() {
			// javax.swing.Timer fires on the event dispatch thread, so the widgets here are
			// updated on that thread.
			public final void actionPerformed(ActionEvent event) {
		 		 try {
		 			
		 			 // Input errors from getCronExpression escape through sneakyThrow and land in
		 			 // the catch blocks below, which ignore them, so the result area keeps its
		 			 // last content.
		 			 CronFormat c=getCronExpression();
				 		
				 		String convertedCronFormatString = c.getCronFormattedString2();
				 		String cronFormat = c.getCronFormattedString();
			 		// Both forms are compared: the node form has no rank, so a changed rank shows
			 		// only in the Quartz form.
			 		if(!convertedCronFormatString.equals(convCronString) || !cronFormat.equals(cronString))
			 		{
			 			convCronString=convertedCronFormatString;
			 			cronString=cronFormat;
			 	        // The stored strings are updated before this check, so an incomplete
			 	        // expression is not retried until one of its forms changes.
			 	        if (!c.isFull()) {
			 	            throw new InvalidCronExpressionException();
			 	        }
			
			 	       // The run times are computed from the first form, starting at startDate as
			 	       // set by the selected tab's time selector.
			 	       List<Date> nextRuns = CronCalculator.getInstance().calcNextRuns(cronFormat, startDate, 50);
			
			 	        // Clearing first keeps each refresh to exactly the new list; numbering
			 	        // restarts at 1.
			 	        nextRunsTable.removeAllRows();
			 	        int cnt = 1;
			 	        for (Date nextRun : nextRuns) {
			 	            Object[] rowData = new Object[2];
			 	            rowData[0] = cnt++;
			 	            rowData[1] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.US).format(nextRun);
			 	            nextRunsTable.addRow(rowData);
			 	        }
			
			 	        
			 	        // Both setText calls run; the second wins, so the field ends up showing
			 	        // the node form.
			 	        cronFormatField.setText(cronFormat);
			 	        startTimeLabel.setText(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.US).format(startDate));
			 	        cronFormatField.setText(convertedCronFormatString);
			 	        
			 	        // Lays the children out again so the new table rows and labels get their
			 	        // sizes.
			 	        layoutChildren();
			 		}
			 		
		 		}
		 		 catch(InvalidInputFormatException ex)
		 		{}
		 		
		 		catch(Exception ex)
		 		{}
			}
		});
        
		// Repeats every 1000 ms until closeMe stops it.
		timer.setRepeats(true);
	    timer.start();
    }
    
  
    /**
     * The timer is stopped before closing so it no longer rebuilds expressions. The frame is
     * disposed, since showScreen builds a new one each time.
     */
    public void closeMe()
    {
    	// The timer is stopped before disposing; the cast below needs the parent to be a BFrame,
    	// as showScreen arranges.
    	timer.stop();
    	((BFrame) getParent()).dispose();
    }
   
    /**
     * Cancel: closes the widget without passing on any expression.
     */
    public void doButton2()
    {
    	closeMe();
    }
    
    /**
     * OK: uses convCronString, the last node form the timer recorded, not a newly computed one.
     */
    public void doButton1()
    {
    	  // With no target field, the node form is wrapped in a CronJob snippet and inserted into
    	  // each matching editor.
    	  if(tf==null)
    	  pasteTextIntoJSEditor("var CronJob = require('cron').CronJob;\nnew CronJob('"+convCronString+"', function() {\n  //your code here\n}, null, true);");
    	  else
    		  tf.setText(convCronString);
    	closeMe();
    }
    
    /**
     * Searches the open windows of every mode and inserts the text into each editor whose class
     * name ends in CloneableEditor and whose tooltip starts with the project's files folder.
     */
    public static void pasteTextIntoJSEditor(String text)
    {
    	
    	String folder=ProjectData.VariablesTopComponentFiles;
	
	  	// Each open top component is checked, so several matching editors each receive the text.
	  	Set<? extends Mode> s=WindowManager.getDefault ().getModes();
	  	
	  	Iterator<? extends Mode> it=s.iterator();
	  	
	  	while (it.hasNext()) {
	  		Mode m=it.next();
	  		// getOpenedTopComponents(m) restricts the search to windows docked in mode m.
	  		for(TopComponent t:WindowManager.getDefault ().getOpenedTopComponents(m))
	  		{
	  			String clz=t.getClass().toString();
	  			String ft=t.getToolTipText();
	  			
	  			// The match uses the class's toString, which ends with the simple name, so
	  			// subclasses with other names are skipped.
	  			if(clz.endsWith("CloneableEditor") && ft.startsWith(folder))
	  			{
	  				// The editor is read from the "editor" client property and cast, so only
	  				// windows that store a CloneableEditor there can be handled.
	  				CloneableEditor ce=(CloneableEditor) ((CloneableTopComponent) t).getClientProperty("editor");
	  				JEditorPane ed=ce.getEditorPane();
	  				 // Replacing the selection with "" removes selected text and leaves the caret
	  				 // where it was, so the insert below goes in its place.
	  				 ed.replaceSelection("");//remove the current selection first
	  		        try
					{ed.getDocument().insertString(ed.getCaretPosition(), text, null);
					}catch(BadLocationException ex){} 
	  			}
	  		}
	  		
	  	}}

   
    /**
     * Narrows the return type to JPanel and returns the parent's panel unchanged.
     */
    public JPanel getComponent() {
		  
		  return super.getComponent();

    }

    /**
     * Builds both forms for the selected tab, then passes a freshly cleared CronFormat and the
     * tab's result to overrideCronFormat and returns what that gives. Invalid input throws one of
     * the Invalid*Exception types, unwrapped by sneakyThrow, and applyTimeSelector changes
     * startDate as a side effect.
     */
    public CronFormat getCronExpression() {
      try {
        CronFormat result = null;

        // Indexes follow the tabbedPane.add order in init; an index outside 0 to 5 leaves result
        // null.
        int selectedTab = this.tabbedPane.getSelectedTab();

        if (selectedTab == 0) {
        	result = this.getMinutelyCronFormat();
		}
        
        else
        // hourly
        if (selectedTab == 1) {
        		result = new CronFormat();
                boolean timeOptionselected;
                // Runs before the option check, so startDate takes the selector's time even when
                // "every N hours" is chosen.
                this.applyTimeSelector(this.hourlyStartSelector);

                // True when the first radio button is selected, meaning "every N hours".
                timeOptionselected = isOptionSelected(this.hourlyGroup);
                
                if (timeOptionselected) {
                    String hours = this.hoursIntervalField.getText();
                    if (!this.isPositiveInteger(hours)) {
                        throw new InvalidHoursEntryException();
                    }

                    result.setValue(CronField.MINUTES, "0");
                    result.setValue(CronField.HOURS, "0/" + hours);

                    result.setValue(CronField.MINUTES2, "0");
                    result.setValue(CronField.HOURS2, "*/" + hours);
                } else {
                    // Otherwise the job runs once at the selector's time, for example hour 9 and
                    // minute 30 for 09:30.
                    result.setValue(CronField.MINUTES, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
                    result.setValue(CronField.HOURS, String.valueOf(new DateTime(this.startDate).getHourOfDay()));

                    result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
                    result.setValue(CronField.HOURS2, String.valueOf(new DateTime(this.startDate).getHourOfDay()));
                }
            }
        else
        // daily
        if (selectedTab == 2) {
        	result = new CronFormat();
            boolean timeOptionselected;
            // Daily, weekly, monthly and yearly all read the minute and hour back from startDate,
            // so applyTimeSelector must run first.
            this.applyTimeSelector(this.dailyStartSelector);

            timeOptionselected = isOptionSelected(this.dailyGroup);
            result.setValue(CronField.MINUTES, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS, String.valueOf(new DateTime(this.startDate).getHourOfDay()));
            
            result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS2, String.valueOf(new DateTime(this.startDate).getHourOfDay()));

            
            if (timeOptionselected) {
                String days = this.dailyDaysField.getText();
                if (!this.isPositiveInteger(days)) {
                    throw new InvalidDaysEntryException();
                }

                Integer day = Integer.valueOf(this.dailyDaysField.getText());

                // Starting at day 1 with step N; day-of-week must then be "?" in the first form,
                // while the node form uses "*".
                result.setValue(CronField.DAY_OF_MONTH, "1/" + day);
                result.setValue(CronField.DAY_OF_WEEK, "?");
                
                result.setValue(CronField.DAY_OF_MONTH2, "*/" + day);
                result.setValue(CronField.DAY_OF_WEEK2, "*");
            } else {
                    // Every weekday: a name range in the first form, the numbers 1 to 5 in the
                    // node form.
                    result.setValue(CronField.DAY_OF_WEEK, "MON-FRI");
                    result.setValue(CronField.DAY_OF_MONTH, "?");
                    
                    result.setValue(CronField.DAY_OF_WEEK2, "1,2,3,4,5");
                    result.setValue(CronField.DAY_OF_MONTH2, "*");
                }
        	
        }
        else
        // weekly
        if (selectedTab == 3) {
        	result = new CronFormat();
            // Only the time is taken from this selector; the days come from the seven check boxes.
            this.applyTimeSelector(this.weeklyStartSelector);

                // Both lists are built in step, Monday to Sunday; the node list numbers Monday to
                // Saturday 1 to 6 and Sunday 0.
                String dayOfWeek = "";
                String dayOfWeek2 = "";
                if (this.mondayBox.getState()) {
                    // The comma test checks only dayOfWeek; dayOfWeek2 gains an entry whenever
                    // dayOfWeek does, so both lists get the same separators.
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Monday.getCronAbbr();
                    dayOfWeek2 += "1";
                }
                if (this.tuesdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Tuesday.getCronAbbr();
                    dayOfWeek2 += "2";
                }
                if (this.wednesdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Wednesday.getCronAbbr();
                    dayOfWeek2 += "3";
                }
                if (this.thursdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Thursday.getCronAbbr();
                    dayOfWeek2 += "4";
                }
                if (this.fridayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Friday.getCronAbbr();
                    dayOfWeek2 += "5";
                }
                if (this.saturdayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Saturday.getCronAbbr();
                    dayOfWeek2 += "6";
                }
                if (this.sundayBox.getState()) {
                    if (!isBlank(dayOfWeek)) {
                        dayOfWeek += ",";
                        dayOfWeek2 += ",";
                    }
                    dayOfWeek += Day.Sunday.getCronAbbr();
                    // With only Monday and Sunday checked the node list is "1,0", in checkbox
                    // order rather than sorted.
                    dayOfWeek2 += "0";
                }

                // An empty selection has no valid day-of-week, so it is rejected rather than
                // producing "".
                if (isBlank(dayOfWeek)) {
                    throw new NoWeekdaySelectedException();
                }

                // The first form needs "?" for day-of-month when day-of-week is given; the node
                // form uses "*".
                result.setValue(CronField.DAY_OF_MONTH, "?");
                result.setValue(CronField.DAY_OF_WEEK, dayOfWeek);
                result.setValue(CronField.MINUTES, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
                result.setValue(CronField.HOURS, String.valueOf(new DateTime(this.startDate).getHourOfDay()));

                
                result.setValue(CronField.DAY_OF_MONTH2, "*");
                result.setValue(CronField.DAY_OF_WEEK2, dayOfWeek2);
                result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
                result.setValue(CronField.HOURS2, String.valueOf(new DateTime(this.startDate).getHourOfDay()));

                
        }
        else
        // monthly
        if (selectedTab == 4) {
        	result = new CronFormat();
            boolean timeOptionselected;
            this.applyTimeSelector(this.monthlyStartSelector);

            timeOptionselected = isOptionSelected(this.monthlyGroup);
            result.setValue(CronField.MINUTES, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS, String.valueOf(new DateTime(this.startDate).getHourOfDay()));
            
            result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS2, String.valueOf(new DateTime(this.startDate).getHourOfDay()));

            if (timeOptionselected) {
                String day = this.monthlyDayField.getText();
                if (!this.isPositiveInteger(day)) {
                    throw new InvalidDaysEntryException();
                }
                

                String month = this.monthlyMonthsField.getText();
                if (!this.isPositiveInteger(month)) {
                    throw new InvalidMonthsEntryException();
                }

                result.setValue(CronField.DAY_OF_MONTH, day);
                result.setValue(CronField.MONTH, "1/" + month);
                
                result.setValue(CronField.DAY_OF_MONTH2, day);
                result.setValue(CronField.MONTH2, "*/" + month);
            } else {
                // Second option: a weekday of the month chosen by rank, in every M months.
                String month2 = this.monthlyWeekdayMonthsField.getText();
                if (!this.isPositiveInteger(month2)) {
                    throw new InvalidMonthsEntryException();
                }

                Integer month2Int = Integer.valueOf(month2);
                result.setValue(CronField.MONTH, "1/" + month2Int);

                result.setValue(CronField.DAY_OF_MONTH, "?");
                
                result.setValue(CronField.MONTH2, "*/" + month2Int);
                result.setValue(CronField.DAY_OF_MONTH2, "*");

                // The rank number is the enum position plus one, so the first Rank constant gives
                // 1 and the second gives 2.
                List<Rank> ranks = Arrays.asList(Rank.values());
                Rank selRank = (Rank) this.monthlyRankSelector.getSelectedValue();
                Day selDay = (Day) this.monthlyWeekDaySelector.getSelectedValue();
                // If the selection is not a Rank constant, indexOf returns -1 and pos becomes 0.
                Integer pos = ranks.indexOf(selRank);
                pos++;

                

                // Builds "abbr#n", for example the weekday's abbreviation followed by "#2" for the
                // second rank.
                String selDayExprVal = selDay.getCronAbbr();
                selDayExprVal += "#";
                selDayExprVal += pos.intValue();
                result.setValue(CronField.DAY_OF_WEEK, selDayExprVal);
                // The node form has no rank, so it carries only the weekday and fires on that
                // weekday in each matching month.
                result.setValue(CronField.DAY_OF_WEEK2, selDay.getCronAbbr2());
            }
        }
        else
        // yearly
        if (selectedTab == 5) {
        	result = new CronFormat();
            boolean timeOptionselected;
            // Like the other tabs, this puts the yearly selector's time into startDate before the
            // minute and hour are read back.
            this.applyTimeSelector(this.yearlyStartSelector);

            result.setValue(CronField.MINUTES, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS, String.valueOf(new DateTime(this.startDate).getHourOfDay()));
            
            // "?" and "*" are defaults for the day-of-month option; the rank option below
            // overwrites day-of-week.
            result.setValue(CronField.DAY_OF_WEEK, "?");

            
            result.setValue(CronField.MINUTES2, String.valueOf(new DateTime(this.startDate).getMinuteOfHour()));
            result.setValue(CronField.HOURS2, String.valueOf(new DateTime(this.startDate).getHourOfDay()));
            result.setValue(CronField.DAY_OF_WEEK2, "*");

            // True selects the first row, a month plus day of month; false selects the
            // weekday-of-month row.
            timeOptionselected = isOptionSelected(this.yearlyGroup);

            // Months are numbered by enum position plus one, so the third Month constant yields
            // "3".
            List<Month> months = Arrays.asList(Month.values());
            if (!timeOptionselected) {
          

                List<Rank> ranks = Arrays.asList(Rank.values());
                Rank yearlyRank = (Rank) this.yearlyRankSelector.getSelectedValue();
                Month yearlyMonth = (Month) this.yearlyOfMonthSelector.getSelectedValue();
                Day yearlyDay = (Day) this.yearlyWeekDaySelector.getSelectedValue();

                Integer rankPos = ranks.indexOf(yearlyRank);
                rankPos++;

                Integer monthPos = months.indexOf(yearlyMonth);
                monthPos++;

                // As on the monthly tab, the first form carries weekday#rank and the node form
                // only the weekday.
                result.setValue(CronField.DAY_OF_WEEK, yearlyDay.getCronAbbr() + "#" + rankPos.intValue());
                result.setValue(CronField.DAY_OF_MONTH, "?");
                result.setValue(CronField.MONTH, String.valueOf(monthPos));
                
                result.setValue(CronField.DAY_OF_WEEK2, yearlyDay.getCronAbbr2());
                result.setValue(CronField.DAY_OF_MONTH2, "*");
                result.setValue(CronField.MONTH2, String.valueOf(monthPos));
            } else {
                String day = this.yearlyDayField.getText();

                if (!this.isPositiveInteger(day)) {
                    throw new InvalidDaysEntryException();
                }

                // The row's month selector is read here, not yearlyOfMonthSelector, which belongs
                // to the weekday row.
                Integer yearlyMonthPos = months.indexOf(this.yearlyMonthSelector.getSelectedValue());
                yearlyMonthPos++;
                result.setValue(CronField.MONTH, String.valueOf(yearlyMonthPos));
                // The day goes through Integer, so "05" is stored as "5".
                result.setValue(CronField.DAY_OF_MONTH, Integer.valueOf(day).toString());
                
                 result.setValue(CronField.MONTH2, String.valueOf(yearlyMonthPos));
                result.setValue(CronField.DAY_OF_MONTH2, Integer.valueOf(day).toString());
            }
        }
        

        // A new, cleared CronFormat is the first argument to overrideCronFormat, and the tab's
        // result is the second.
        CronFormat cronFormat = new CronFormat();
       cronFormat.clear();
       result = cronMakerUtil.overrideCronFormat(cronFormat, result);

        return result;
      } catch (Throwable e) {
        // Rethrows the original throwable, checked or not; the throw makes the compiler treat the
        // method as ending here.
        throw CronMakerWidget.<RuntimeException>sneakyThrow(e);
      }
    }

 
    /**
     * Builds the minutes-tab expression from minutesIntervalField alone and leaves startDate
     * unchanged.
     */
    private CronFormat getMinutelyCronFormat() {
        CronFormat result;
        
        try{
        	String minutes = this.minutesIntervalField.getText();
            // Null or empty text is rejected before parsing; the exception carries the text as
            // entered.
            if ((minutes == null) || (minutes.length() == 0)) {
                throw new InvalidMinutesEntryException(minutes);
            }

            int minutesNumber = 0;
            try {
                // The original text, not the parsed number, goes into the expression below. It is
                // only accepted if Integer.parseInt parses it as it stands, so surrounding spaces
                // fail here.
                minutesNumber = Integer.parseInt(minutes);
            } catch (Exception e) {
                throw new InvalidMinutesEntryException(minutes, e);
            }

            // Only 1 to 59 passes; 0, negative numbers and 60 or more are rejected.
            if ((minutesNumber <= 0) || (minutesNumber > 59)) {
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
     * Keeps startDate's date, seconds and milliseconds, and replaces the hour and minute with the
     * selector's parts, so 09:30 on the selector gives today 09:30.
     */
    private void applyTimeSelector(RCHourSelector selector) {

        // A mutable copy is set field by field and then turned back into a Date; Joda rejects an
        // hour outside 0 to 23 or a minute outside 0 to 59 with an exception.
        MutableDateTime m = new MutableDateTime(startDate);
        m.setHourOfDay(selector.getHourPart());
        m.setMinuteOfHour(selector.getMinutePart());

        startDate = m.toDate();
    }

    /**
     * Returns true only when the selected button is the first one the group lists; no selection
     * counts as the second option.
     */
    private static boolean isOptionSelected(RadioButtonGroup optionGroup) {
        Object selectedValue = optionGroup.getSelection();

        if (selectedValue == null) {
            return false;
        }

        // The group lists its buttons in the order they were created with it, which is why init
        // creates the first-row button first.
        Object firstValue = optionGroup.getRadioButtons().next();
        return (selectedValue.equals(firstValue));
    }

    /**
     * True for null, empty or whitespace-only text.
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
     * Integer.valueOf does not trim, so " 5" is false, and text beyond the int range fails with
     * NumberFormatException and is false.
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
     * Accepts only values above zero, so "0" and "-3" are false, and text that isInteger rejects
     * is false too.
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
     * Builds a frame holding a new widget, loads the bundle before init as required, shows the
     * frame centred on the screen and returns the widget; the timer starts inside init.
     */
    public static CronMakerWidget showScreen(JTextField textField)
    {
    	
    	// Static, so this sets the OK target for every widget; null makes OK insert a snippet into
    	// the editors.
    	tf=textField;
    	BFrame frame = new BFrame("Cron Based Scheduler");
        // pack below replaces this size with the preferred size of the content.
        frame.setBounds(new Rectangle(0, 0, 500, 300));


       
            CronMakerWidget widget=new CronMakerWidget();
       
           
            widget.setResourceBundle(ResourceBundle.getBundle("com/jaltatro/cronMaker/swing/resources/CronMakerBundle"));
            widget.init();
            frame.setContent(widget);
            
        // The close box closes the widget as Cancel does.
        frame.addEventLink(WindowClosingEvent.class, new Object() {
            @SuppressWarnings("unused")
            void processEvent() {
                widget.closeMe();
            }
        });

        // Packing and showing the frame come before centring, so its final size is known.
        frame.pack();
        frame.setVisible(true);

        centerComponent(frame.getComponent (), null); // center on primary screen
        return widget;
    }
    
    /**
     * Centres c on p's size, or on the whole screen when p is null; only p's size is used, not its
     * position. Example: a 500x400 window on a 1920x1080 screen goes to (710, 340).
     */
    public static void centerComponent( Component c, Component p )
    {  if( c == null )  return;

       Dimension pd = p != null? p.getSize()
                                   : Toolkit.getDefaultToolkit().getScreenSize();

       // Math.max keeps the top-left corner at 0 or more when c is larger than the area.
       c.setLocation( Math.max(0,pd.getSize().width /2 - c.getSize().width /2),
                      Math.max(0,pd.getSize().height/2 - c.getSize().height/2) );
    }

    // rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never throws ClassCastException and the
        // original object is thrown as it is.
        throw (T) thrown;
    }

}
