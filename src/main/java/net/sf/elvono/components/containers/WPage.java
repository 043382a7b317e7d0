/*
 * A panel for a whole page, with an optional category, a string-keyed map of FAQ lists and a
 * Levels object. Levels is an ordered list of Level name/id pairs plus a screen logo and a print
 * logo. The page's getLogo and getPrintLogo read through levels and return null when no levels are
 * set.
 */
package net.sf.elvono.components.containers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.elvono.laf.helpers.Faq;
import net.sf.elvono.laf.primitives.Image;
import net.sourceforge.renrorex.model.Identifier;

public class WPage extends WPanel
{
	private static final long	serialVersionUID	= 1L;

	public static class Level
	{
		private String name;
		private Object id;

		public Level(String name, Object id)
		{
			setName(name);
			setId(id);
		}

		public Object getId()
		{
			return id;
		}

		public void setId(Object id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

	}

	public static class Levels implements Iterable<Level>
	{
		private Image logo, printLogo;
		/**
		 * Insertion order is kept, so iteration and getLast follow the order of add calls.
		 */
		private final LinkedList<Level> contents = new LinkedList<Level>();

		public Levels()
		{
		}

		/**
		 * Copies the list of Level references and both logos; the Level objects themselves are
		 * shared with the source. A null source gives an empty Levels.
		 */
		public Levels(Levels clone)
		{
			if (null != clone)
			{
				contents.addAll(clone.contents);
				setLogo(clone.getLogo());
				setPrintLogo(clone.getPrintLogo());
			}
		}

		public Image getLogo()
		{
			return logo;
		}

		public Levels setLogo(Image logo)
		{
			this.logo = logo;
			return this;
		}

		public Image getPrintLogo()
		{
			return printLogo;
		}

		public Levels setPrintLogo(Image printLogo)
		{
			this.printLogo = printLogo;
			return this;
		}

		public Levels add(Level level)
		{
			contents.add(level);
			return this;
		}

		/**
		 * On an empty list, LinkedList.getLast throws NoSuchElementException.
		 */
		public Level getLast()
		{
			return contents.getLast();
		}

		public int size()
		{
			return contents.size();
		}

		@Override
		public Iterator<Level> iterator()
		{
			return contents.iterator();
		}
	}

	private Map<String, List<Faq>>	faq;

	/**
	 * May be null; the logo getters below check for that.
	 */
	private Levels							levels;
	/**
	 * Category of page
	 */
	private String category;

	public WPage(String name)
	{
		super(name);
	}

	public WPage(String name, String category)
	{
		super(name);
		setCategory(category);
	}

	public WPage(Identifier name)
	{
		super(name);
	}

	public WPage(Identifier name, String category)
	{
		super(name);
		setCategory(category);
	}

	public Levels getLevels()
	{
		return levels;
	}

	public void setLevels(Levels levels)
	{
		this.levels = levels;
	}
	
	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public Image getLogo()
	{
		if (null != levels)
			return levels.getLogo();
		return null;
	}

	public Image getPrintLogo()
	{
		if (null != levels)
			return levels.getPrintLogo();
		return null;
	}

	public void setFaq(Map<String, List<Faq>> faq)
	{
		this.faq = faq;
	}

	public Map<String, List<Faq>> getFaq()
	{
		return faq;
	}

}
