package archive;

import arc.mail.MailAccount;

/**
 * Stores a mail account.
 */
public final class MailAccountHolder
{
	/**
	 * Constructs a new instance holding a new mail account.
	 */
	public MailAccountHolder()
	{
		// The public constructor always supplies a fresh account, so an instance never starts with
		// a null account unless the field is later reassigned.
		this(new MailAccount());
	}

	/**
	 * Constructs a new instance.
	 * @param account The mail account.
	 */
	private MailAccountHolder(MailAccount account)
	{
		m_account = account;
	}

	/** The mail account. **/
	public MailAccount m_account = null;
}
