package org.renvimex.datamodule.objects;

import java.util.ArrayList;
import java.util.List;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;

/**
 * Holds the parameters of an open command and renders them as a JavaScript snippet. A field left
 * null is not emitted at all.
 */
public class AttrOpenData {
    
	public AttrOpenData()
	{
		
	}
	
	public AttrOpenData( AttrOpenData obj )
	{
		copy( obj );
	}
	
	/**
	 * A scalar field whose source is null keeps its current value, because the unboxing or new
	 * String throws and the exception is swallowed. When obj itself is null, every scalar field
	 * keeps its value. The list and nested-object fields are set to null instead.
	 */
	public void copy( AttrOpenData obj )
	{
		try
		{
			type = new String( obj.type );
		}
		catch( Exception e ){}
		
		try
		{
			screen = new String( obj.screen );
		}
		catch( Exception e ){}
		
		try
		{
			// A null item throws partway through, leaving indexes with only the items before it.
			if( obj != null && obj.indexes != null )
			{
				indexes = new ArrayList<String>();
				
				for( String item : obj.indexes )
					indexes.add( new String( item ) );
			}
			else
				indexes = null;
		}
		catch( Exception e )
		{
			data.printStackTrace( e );
		}
		
		try
		{
			if( obj != null && obj.connections != null )
			{
				connections = new ArrayList<String>();
				
				// Null items become empty strings, so the copy has the same length and positions
				// as the source.
				for( String item : obj.connections )
					connections.add( item != null ? new String( item ) : new String( ) );
			}
			else
				connections = null;
		}
		catch( Exception e ){};
		
		try
		{
			topToolbar = new Boolean( obj.topToolbar );
		}
		catch( Exception e ) {};
		
		try
		{
			bottomToolbar = new Boolean( obj.bottomToolbar );
		}
		catch( Exception e ) {};
		
		try
		{
			scaleTime = new Integer( obj.scaleTime );
		}
		catch( Exception e ) {};
		
		try
		{
			colorTransparent = new Boolean( obj.colorTransparent );
		}
		catch( Exception e ) {};
		
		try
		{
			color = new String( obj.color );
		}
		catch( Exception e ) {};
		
		try
		{
			page = new Integer( obj.page );
		}
		catch( Exception e ) {};
		
		try
		{
			onlineAlarms = new Boolean( obj.onlineAlarms );
		}
		catch( Exception e ) {};
		
		if( obj != null && obj.newWindow != null )
		{
			newWindow = new NewWindowData();
			newWindow.copy( obj.newWindow );
		}
		else
			newWindow = null;
		
		try
		{
			target = new Integer( obj.target );
		}
		catch( Exception e ) {};
		
		try
		{
			targetThisView = new Boolean( obj.targetThisView );
		}
		catch( Exception e ) {};
		
		try
		{
			lockEnable = new Boolean( obj.lockEnable );
		}
		catch( Exception e ) {};
		
		try
		{
			htmlCode = new String( obj.htmlCode );
		}
		catch( Exception e ) {};
		
		try
		{
			sqlTableConn = new String( obj.sqlTableConn );
		}
		catch( Exception e ) {};
		
		try
		{
			sqlTableTrq = new Integer( obj.sqlTableTrq );
		}
		catch( Exception e ) {};
		
		try
		{
			sqlTableHeaderShow = new Boolean( obj.sqlTableHeaderShow );
		}
		catch( Exception e ) {};
		
		try
		{
			showRowNumber = new Boolean( obj.showRowNumber );
		}
		catch( Exception e ) {};
		
		if( obj != null && obj.sqlTableHeader != null )
		{
			sqlTableHeader = new AttrOpenTableHeader();
			sqlTableHeader.copy( obj.sqlTableHeader );
		}
		else
			sqlTableHeader = null;
		
		if( obj != null && obj.filter != null )
			filter = new ProjectData.datalogViewFilter( obj.filter );
		else
			filter = null;
		
		if( obj != null && obj.alarmsParam != null )
			alarmsParam = new ProjectData.alarmsParameter( obj.alarmsParam );
		else
			alarmsParam = null;
		
		try
		{
			rowClickScript = new String( obj.rowClickScript );
		}
		catch( Exception e ) {};
		
		try
		{
			textScale = new Integer( obj.textScale );
		}
		catch( Exception e ) {};
	}
	
	/**
	 * indx must be non-null. With indx 3 and type "a", the output starts var options3={};
	 * options3['type']="a"; and ends with renvimex.openCommand(options3);
	 */
	public String getOptions( Integer indx )
	{
		String sOptions = "var options" + indx.toString() + "={};\n";
		
		sOptions += getOptions( indx, "type", type );
		sOptions += getOptions( indx, "screen", screen );
		sOptions += getOptions( indx, "indexes", indexes );
		sOptions += getOptions( indx, "connections", connections );
		sOptions += getOptions( indx, "topToolbar", topToolbar );
		sOptions += getOptions( indx, "bottomToolbar", bottomToolbar );
		sOptions += getOptions( indx, "scaleTime", scaleTime );
		sOptions += getOptions( indx, "colorTransparent", colorTransparent );
		sOptions += getOptions( indx, "color", color );
		sOptions += getOptions( indx, "page", page );
		sOptions += getOptions( indx, "onlineAlarms", onlineAlarms );
		
		sOptions += getOptions( indx, "newWindow", newWindow );
		
		sOptions += getOptions( indx, "target", target );
		sOptions += getOptions( indx, "targetThisView", targetThisView );
		sOptions += getOptions( indx, "lockEnable", lockEnable );	
		sOptions += getOptions( indx, "htmlCode", htmlCode );
		sOptions += getOptions( indx, "sqlTableConn", sqlTableConn );
		sOptions += getOptions( indx, "sqlTableTrq", sqlTableTrq );
		sOptions += getOptions( indx, "sqlTableHeaderShow", sqlTableHeaderShow );
		sOptions += getOptions( indx, "showRowNumber", showRowNumber );
		sOptions += getOptions( indx, "sqlTableHeader", sqlTableHeader );
		sOptions += getOptions( indx, "filter", filter );
		sOptions += getOptions( indx, "alarmsParam", alarmsParam );
		sOptions += getOptions( indx, "rowClickScript", rowClickScript );
		sOptions += getOptions( indx, "textScale", textScale );
		
		// The call comes last, so every property is set before openCommand receives the object.
		sOptions += "renvimex.openCommand(options" + indx.toString() + ");\n";
		
		return sOptions;
	}
 
	// Builds the JavaScript assignment of one property of the options object
	private static String getOptions( Integer indx, String prop, Object val )
	{
		String optionsName = "options" + indx.toString();
		String sRet = "";
		
		if( val != null )
		{
			// Matching is by exact class. A subclass or any type not listed here yields an empty
			// string, and the property stays undefined on the JavaScript side.
			if( val.getClass().equals( String.class ) )
			{
				sRet = optionsName + "['" + prop + "']=\"" + escapeJs( val.toString() ) + "\";\n";
			}
			else if( val.getClass().equals( Boolean.class ) || val.getClass().equals( Integer.class ) )
			{
				// Booleans and Integers are printed as bare literals, e.g. true or 42.
				sRet = optionsName + "['" + prop + "']=" + val + ";\n";
			}
			else if( val.getClass().equals( List.class ) || val.getClass().equals( ArrayList.class ) )
			{
				// Only an exact ArrayList reaches here, since getClass() never returns an
				// interface such as List.
				sRet = optionsName + "['" + prop + "']=[];\n";
				int itemIndx = 0;
				
				for( Object item : (List<?>)val )
				{
					// Items other than String or Integer are skipped without using up an index, so
					// the array stays dense. For example, ["a", 5L, "b"] gives element 0 "a" and
					// element 1 "b".
					if( item.getClass().equals( String.class ) )
					{
						sRet += optionsName + "." + prop + "[" + itemIndx++ + "]=\"" + escapeJs( item.toString() ) + "\";\n";
					}
					else if( item.getClass().equals( Integer.class ) )
					{
						sRet += optionsName + "." + prop + "[" + itemIndx++ + "]=" + item + ";\n";
					}
				}
			}
			else if( val.getClass().equals( NewWindowData.class ) )
			{
				// Nested objects write their own {} initialiser and their properties under
				// optionsName.prop.
				sRet += ((NewWindowData)val).getOptions( optionsName, prop );
			}
			else if( val.getClass().equals( AttrOpenTableHeader.class ) )
			{
				sRet += ((AttrOpenTableHeader)val).getOptions( optionsName, prop );
			}
			else if( val.getClass().equals( ProjectData.datalogViewFilter.class ) )
			{
				sRet += ((ProjectData.datalogViewFilter)val).getOptions( optionsName, prop );
			}
			else if( val.getClass().equals( ProjectData.alarmsParameter.class ) )
			{
				sRet += ((ProjectData.alarmsParameter)val).getOptions( optionsName, prop );
			}
		}
		
		return sRet;
	}
	
	// Escapes a value for use inside a JavaScript string literal
	private static String escapeJs( String s )
	{
		StringBuilder sb = new StringBuilder( s.length() + 16 );
		
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			
			// Each character is handled on its own, so the order of cases does not matter and a
			// backslash is never escaped twice.
			switch( c )
			{
				case '\\': sb.append( "\\\\" ); break;
				case '"': sb.append( "\\\"" ); break;
				case '\'': sb.append( "\\'" ); break;
				case '\n': sb.append( "\\n" ); break;
				case '\r': sb.append( "\\r" ); break;
				case '<': sb.append( "\\u003C" ); break;
				case '>': sb.append( "\\u003E" ); break;
				// U+2028 and U+2029 end a line inside older JavaScript string literals, so leaving
				// them raw would break the statement.
				case 0x2028: sb.append( "\\u2028" ); break;
				case 0x2029: sb.append( "\\u2029" ); break;
				default:
					if( c < 0x20 )
						sb.append( String.format( "\\u%04X", (int)c ) );
					else
						sb.append( c );
			}
		}
		
		return sb.toString();
	}
	
	public String	type = null;
	public String	screen = null;
	public List<String> indexes = null;
	public List<String> connections = null;
	public Boolean	topToolbar = null;
	public Boolean	bottomToolbar = null;
	public Integer  scaleTime = null;
	public Boolean	colorTransparent = null;
	public String	color = null;
	public Integer	page = null;
	public Boolean	onlineAlarms = null;
	public NewWindowData newWindow = null;
	public Integer	target	= null;
	public Boolean	targetThisView	= null;
	/**
	 * Unlike the other fields, lockEnable and textScale have defaults, so getOptions emits them
	 * even when they were never set.
	 */
	public Boolean	lockEnable = false;
	public String	htmlCode = null;
	public String	sqlTableConn = null;
	public Integer	sqlTableTrq = null;
	public Boolean	sqlTableHeaderShow = null;
	public Boolean	showRowNumber = null;
	public AttrOpenTableHeader sqlTableHeader = null;
	public ProjectData.datalogViewFilter filter = null;
	public ProjectData.alarmsParameter alarmsParam = null;
	public String	rowClickScript = null;

	public Integer  textScale = 100;
}
