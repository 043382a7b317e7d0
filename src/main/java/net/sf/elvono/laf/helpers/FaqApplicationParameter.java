package net.sf.elvono.laf.helpers;

import java.util.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sf.elvono.crud.annotations.org.Parameter;

/**
 * Stored record of whether the FAQ tour is on for a login, screen and version. Rows are only added
 * when switching off, and they always carry faqOn false (see FaqHelper.setFaqOnOff).
 */
@Entity
@Cacheable(true)
@Parameter
public class FaqApplicationParameter
{
	private Long id;
	private String application;
	private String version;
	private String screen;
	private String login;
	private boolean faqOn;
	private Date dateUpdate;
	
	/**
	 * The tour contexts for this screen. This field is transient, and the getter is marked
	 * Transient, so it is never persisted.
	 */
	private transient List<FaqContext> faqs;

	/**
	 * @param screen
	 * @param version
	 */
	public FaqApplicationParameter(String screen, String version)
	{
		this.screen = screen;
		this.version = version;
	}
	
	/**
	 * @param screen
	 * @param version
	 * @param faqs
	 */
	public FaqApplicationParameter(String screen, String version, List<FaqContext> faqs)
	{
		this(screen, version);
		this.faqs = faqs;
	}

	public FaqApplicationParameter()
	{
		super();
	}

	/**
	 * @return the id
	 */
	@Id @Visibilities.Uneditable
	@GeneratedUID(generateAlways = false)
	public Long getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * @return the version
	 */
	@Visibilities.InList
	public String getVersion()
	{
		return version;
	}

	/**
	 * @return the screen
	 */
	@Visibilities.InList
	public String getScreen()
	{
		return screen;
	}

	/**
	 * @return the login
	 */
	@Visibilities.InList
	public String getLogin()
	{
		return login;
	}

	/**
	 * @return the faqOn
	 */
	public boolean isFaqOn()
	{
		return faqOn;
	}

	/**
	 * @return the dateUpdate
	 */
	@Visibilities.InList
	public Date getDateUpdate()
	{
		return dateUpdate;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * @param screen the screen to set
	 */
	public void setScreen(String screen)
	{
		this.screen = screen;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login)
	{
		this.login = login;
	}

	/**
	 * @param faqOn the faqOn to set
	 */
	public void setFaqOn(boolean faqOn)
	{
		this.faqOn = faqOn;
	}

	/**
	 * @param dateUpdate the dateUpdate to set
	 */
	public void setDateUpdate(Date dateUpdate)
	{
		this.dateUpdate = dateUpdate;
	}

	/**
	 * @return the application
	 */
	@Visibilities.InList
	public String getApplication()
	{
		return application;
	}

	/**
	 * @param application the application to set
	 */
	public void setApplication(String application)
	{
		this.application = application;
	}

	/**
	 * @return the faqs
	 */
	@Transient
	@Visibilities.Hidden
	public List<FaqContext> getFaqs()
	{
		return faqs;
	}

	/**
	 * @param faqs the faqs to set
	 */
	public void setFaqs(List<FaqContext> faqs)
	{
		this.faqs = faqs;
	}

	/**
	 * Compares faqOn, application, login, screen and version, and ignores id and dateUpdate. obj
	 * must be a FaqApplicationParameter, and this object's compared strings must be non-null.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		FaqApplicationParameter data = (FaqApplicationParameter) obj;
		
		if(faqOn == data.isFaqOn() && application.equals(data.getApplication())
		&& login.equals(data.getLogin()) && screen.equals(data.getScreen())
		&& version.equals(data.getVersion()))
		{
			equals = true;
		}
		
		
		return equals;
	}
	
}
