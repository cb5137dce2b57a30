/*
 * Holds window settings (location, position, scale, size, resizable flag) and writes them out as
 * JavaScript assignments, using the same line format as AttrOpenTableHeader. It also holds the
 * escapeJs helper that both classes use for string values. copy copies each field in its own try
 * block, so a failure on one field does not stop the remaining fields from being copied.
 */
package org.renvimex.datamodule.objects;

public class NewWindowData
{
	/**
	 * A null Integer or Boolean in the source throws while unboxing; the catch then leaves that
	 * field at its current value.
	 */
	public void copy( NewWindowData obj )
	{
		try
		{
			location = new String( obj.location );
		}
		catch( Exception e ){};
		
		try
		{
			left = new Integer( obj.left );
		}
		catch( Exception e ) {};
		
		try
		{
			top = new Integer( obj.top );
		}
		catch( Exception e ){};
		
		try
		{
			scale = new Integer( obj.scale );
		}
		catch( Exception e ) {};
		
		try
		{
			width = new Integer( obj.width );
		}
		catch( Exception e ){};
		
		try
		{
			height = new Integer( obj.height );
		}
		catch( Exception e ){};
		
		try
		{
			resizable = new Boolean( obj.resizable );
		}
		catch( Exception e ){};
	}
	
	/**
	 * Example with defaults, obj "w" and prop "p": w['p']={};, w.p['location']="def"; and
	 * w.p['resizable']=false;. The five null Integer fields add nothing.
	 */
	public String getOptions( String obj, String prop )
	{
		String sRet = obj + "['" + prop + "']={};\n";
		
		sRet += getOptions( obj, prop, "location", location );
		sRet += getOptions( obj, prop, "left", left );
		sRet += getOptions( obj, prop, "top", top );
		sRet += getOptions( obj, prop, "scale", scale );
		sRet += getOptions( obj, prop, "width", width );
		sRet += getOptions( obj, prop, "height", height );
		sRet += getOptions( obj, prop, "resizable", resizable );
		
		return sRet;
	}
	
	private static String getOptions( String obj, String prop, String node, Object val )
	{
		String sRet = "";

		if( val != null )
		{
			if( val.getClass().equals( String.class ) )
			{
				sRet = obj + "." + prop + "['" + node + "']=\"" + escapeJs( val.toString() ) + "\";\n";
			}
			else if( val.getClass().equals( Boolean.class ) || val.getClass().equals( Integer.class ) )
			{
				sRet = obj + "." + prop + "['" + node + "']=" + val + ";\n";
			}
		}
		
		return sRet;
	}
	
	// Escapes a value for use inside a JavaScript string literal (also for AttrOpenData and AttrOpenTableHeader)
	static String escapeJs( String s )
	{
		// Reserves 16 extra characters because escaped characters expand the output.
		StringBuilder sb = new StringBuilder( s.length() + 16 );
		
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			
			switch( c )
			{
				case '\\': sb.append( "\\\\" ); break;
				case '"': sb.append( "\\\"" ); break;
				case '\'': sb.append( "\\'" ); break;
				case '\n': sb.append( "\\n" ); break;
				case '\r': sb.append( "\\r" ); break;
				case '<': sb.append( "\\u003C" ); break;
				case '>': sb.append( "\\u003E" ); break;
				// U+2028 and U+2029 end a line inside older JavaScript string literals, so they
				// are escaped.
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
	
	public String location = "def";
	/**
	 * A null value is skipped by getOptions, so that option is left out of the script.
	 */
	public Integer left = null; 
	public Integer top = null;
	public Integer scale = null;
	public Integer width = null;
	public Integer height = null;
	public Boolean resizable = false;	 
}
