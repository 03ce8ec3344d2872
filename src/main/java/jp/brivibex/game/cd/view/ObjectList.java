/*
 * Wraps a raw ArrayList; get and add go straight to it, so get throws for out-of-range indexes.
 */
package jp.brivibex.game.cd.view;

import java.util.ArrayList;

public final class ObjectList
{

	public final Object get( int index )
	{
		return this.m_items.get( index );
	}

	public final void add( Object item )
	{
		this.m_items.add( item );
	}

	public ArrayList	m_items	= new ArrayList();

	public ObjectList()
	{}
}
