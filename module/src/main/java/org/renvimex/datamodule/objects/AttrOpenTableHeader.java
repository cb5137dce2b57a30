/*
 * Holds a table header's settings and can deep-copy them or write them out as JavaScript
 * assignment statements. The settings are a custom-header flag plus an ordered list of columns,
 * each with a width, a default name, an alignment and a key-to-name map. The public getOptions
 * writes an empty object, the flag and a columns array. It then hands each value to private
 * overloads that emit a line only for a non-null String, Boolean or Integer, escaping strings
 * through NewWindowData.escapeJs.
 */
package org.renvimex.datamodule.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AttrOpenTableHeader
{
	public AttrOpenTableHeader()
	{
		
	}
	
	/**
	 * Builds new column objects instead of sharing the source's, so later edits to one header's
	 * columns do not reach the other; a null source list leaves columns null.
	 */
	public void copy( AttrOpenTableHeader obj )
	{
		headerCustom = new Boolean( obj.headerCustom );
		
		try
		{
			if( obj.columns != null )
			{
				columns = new ArrayList<>();
				
				for( AttrOpenTableHeaderColumn item : obj.columns )
					columns.add( new AttrOpenTableHeaderColumn( item ) );
			}
			else
				columns = null;
		}
		catch( Exception e ) {};
	}
	
	/**
	 * Example: with obj "o", prop "h" and one column of width 100, this emits o['h']={};,
	 * o.h['headerCustom']=false;, o.h['columns']=[];, o.h.columns[0]={}; and
	 * o.h.columns[0]['width']=100;. Lines for nameDefault and align follow, then one
	 * o.h.columns[0].names['k']="v"; line per map entry, in HashMap iteration order.
	 */
	public String getOptions( String obj, String prop )
	{
		String sRet = obj + "['" + prop + "']={};\n";
		
		sRet += getOptions( obj, prop, "headerCustom", headerCustom );
		
		sRet += obj + "." + prop + "['columns']=[];\n";
		
		// Counts columns from 0 so each emitted columns[n] matches the column's list position.
		Integer index = 0;
		for( AttrOpenTableHeaderColumn item : columns )
		{
			sRet += obj + "." + prop + ".columns[" + index + "]={};\n";
			sRet += getOptions( obj, prop, index, "width", item.width );
			sRet += getOptions( obj, prop, index, "nameDefault", item.nameDefault );
			sRet += getOptions( obj, prop, index, "align", item.align );
			
			sRet += obj + "." + prop + ".columns[" + index + "]['names']={};\n";
			
			Iterator<Entry<String, String>> it = item.names.entrySet().iterator();
			
			while( it.hasNext() )
			{
				Entry<String, String> ite = it.next();
				
				sRet += getOptions( obj, prop, index, "names", ite.getKey(), ite.getValue() );
			}
			
			index += 1;
		}
		
		return sRet;
	}
	
	/**
	 * Writes one field of one column; null values, or values whose exact class is not String,
	 * Boolean or Integer, emit an empty string.
	 */
	private static String getOptions( String obj, String prop, Integer index, String node, Object val )
	{
		String sRet = "";
		
		if( val != null )
		{
			if( val.getClass().equals( String.class ) )
			{
				sRet = obj + "." + prop + ".columns[" + index + "]['" + node + "']=\"" + NewWindowData.escapeJs( val.toString() ) + "\";\n";
			}
			else if( val.getClass().equals( Boolean.class ) || val.getClass().equals( Integer.class ) )
			{
				sRet = obj + "." + prop + ".columns[" + index + "]['" + node + "']=" + val + ";\n";
			}
		}
		
		return sRet;
	}
	
	/**
	 * Writes one names-map entry; the key is escaped as well because it sits inside quoted
	 * brackets.
	 */
	private static String getOptions( String obj, String prop, Integer index, String node, String subNode, Object val )
	{
		String sRet = "";
		
		if( val != null )
		{
			if( val.getClass().equals( String.class ) )
			{
				sRet = obj + "." + prop + ".columns[" + index + "]." + node + "['" + NewWindowData.escapeJs( subNode ) + "']=\"" + NewWindowData.escapeJs( val.toString() ) + "\";\n";
			}
			else if( val.getClass().equals( Boolean.class ) || val.getClass().equals( Integer.class ) )
			{
				sRet = obj + "." + prop + ".columns[" + index + "]." + node + "['" + NewWindowData.escapeJs( subNode ) + "']=" + val + ";\n";
			}
		}
		
		return sRet;
	}
	
	/**
	 * Writes a field that sits directly on the header object rather than on a column.
	 */
	private static String getOptions( String obj, String prop, String node, Object val )
	{
		String sRet = "";
		
		if( val != null )
		{
			if( val.getClass().equals( String.class ) )
			{
				sRet = obj + "." + prop + "['" + node + "']=\"" + NewWindowData.escapeJs( val.toString() ) + "\";\n";
			}
			else if( val.getClass().equals( Boolean.class ) || val.getClass().equals( Integer.class ) )
			{
				sRet = obj + "." + prop + "['" + node + "']=" + val + ";\n";
			}
		}
		
		return sRet;
	}
	
	public Boolean headerCustom = false;
	public List<AttrOpenTableHeaderColumn> columns = new ArrayList<>();	
	
	/**
	 * A single header column; width starts at -1 and align at "left".
	 */
	public static class AttrOpenTableHeaderColumn
	{
		public AttrOpenTableHeaderColumn()
		{
			
		}
		
		public AttrOpenTableHeaderColumn( AttrOpenTableHeaderColumn obj )
		{
			copy( obj );
		}
		
		/**
		 * Replaces every field from the source and fills a fresh names map entry by entry, so the
		 * two columns never share a map.
		 */
		public void copy( AttrOpenTableHeaderColumn obj )
		{
			width = new Integer( obj.width );
			nameDefault = new String( obj.nameDefault );
			align = new String( obj.align );
			
			names = new HashMap<>();
			
			Iterator<Entry<String, String>> it = obj.names.entrySet().iterator();
			
			while( it.hasNext() )
			{
				Entry<String, String> ite = it.next();
				
				names.put( ite.getKey(), ite.getValue() );
			}
		}
		
		/**
		 * Creates a column whose names map holds each given key with an empty name; a repeated key
		 * keeps a single entry.
		 */
		public AttrOpenTableHeaderColumn( List<String> param )
		{
			for( String item : param )
			{
				names.put( item, "" );
			}
		}
		
		public Integer	width = -1;
		public String	nameDefault = "";
		public String	align = "left";
		public Map<String, String> names = new HashMap<>();
	}
}
