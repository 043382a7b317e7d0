/*
 * Sets each customer's balance meta from two spreadsheets, one mapping ids to emails and one
 * mapping ids to amounts. preloadData joins them into amounts by email. run then updates existing
 * balance metas, creates metas for users lacking one, and logs emails with no account. The amount
 * map is consumed as entries are handled, so each stage sees only what is still unmatched.
 */
package com.jalvatro.kary.sitechenille.batch;

import com.jalvatro.kary.mysql.services.MySqlConstantes;
import com.jalvatro.kary.sitechenille.core.SiteChenilleFactory;
import com.jalvatro.kary.sitechenille.domain.UserMeta;
import com.jalvatro.kary.sitechenille.domain.Users;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.CollectionSpliter;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.condition.SearchFilter;

public class UpdateCagnotte implements Runnable{

	private final String fileEmail;
	private final String fileCagnotte;

	public UpdateCagnotte(String fileEmail, String fileCagnotte) {
		this.fileEmail = fileEmail;
		this.fileCagnotte = fileCagnotte;
	}

	public Map<String, BigDecimal> preloadData(String fileEmail, String fileCagnotte){
		Log.getCurrent().info("Association de la cagnotte aux emails");
		ExtractEmailIdFromExcel extractEmails = new ExtractEmailIdFromExcel(fileEmail);
		extractEmails.run();

		Map<Integer, String> emailById = extractEmails.getEmailById();

		ExtractCagnotteFromExcel extractCagnotte = new ExtractCagnotteFromExcel(fileCagnotte);
		extractCagnotte.run();

		Map<Integer, BigDecimal> cagnotteById = extractCagnotte.getCagnotteById();

		Map<String, BigDecimal> cagnotteByEmail = new HashMap<String, BigDecimal>();

		// Ids found only in the email file are ignored. A balance id without an email is logged
		// and dropped. When two ids share an email, whichever HashMap iteration reaches last wins.
		cagnotteById.forEach((id, cagnotte) -> {
			String email = emailById.get(id);
			if(ObjectUtils.isNullOrEmpty(email)){
				Log.getCurrent().info("Aucun email associé au compte " + id + " possédant une cagnotte de " + niceInString(cagnotte));
			}else{
				cagnotteByEmail.put(email, cagnotte);
			}
		});

		Log.getCurrent().info(cagnotteByEmail.size() + " comptes avec email et cagnotes valides");

		return cagnotteByEmail;
	}

	@Override
	public void run() {
		// Both files are read before the data access work starts.
		Map<String, BigDecimal> cagnotteByEmail = preloadData(fileEmail, fileCagnotte);
		SiteChenilleFactory.getInstance(true).execute(false, t -> doRun(t, cagnotteByEmail));
	}

	private void doRun(DataAccessLayer t, Map<String, BigDecimal> cagnotteByEmail) {
		Log.getCurrent().info("Mise a jour de la cagnotte existante des clients");
		Map<String, UserMeta> allMetaByEmail = new HashMap<String, UserMeta>();
		// Emails are queried in chunks of 250 to bound the IN list. If one email matches several
		// metas, the first found is kept.
		for(Collection<String> split : CollectionSpliter.split(cagnotteByEmail.keySet(), 250)){
			SearchFilter<UserMeta> sfCag = SearchFilter.create(UserMeta.class);
			sfCag.innerJoin("src.user userOri");
			sfCag.andInWithOutEmpty("userOri.email", split);
			sfCag.andPropEqualsArg("src.key", "keyCag", MySqlConstantes.Meta_Name_Cagnotte);
			allMetaByEmail.putAll(t.findSome(sfCag).stream().collect(Collectors.toMap(m -> m.getUser().getEmail(), m -> m, (a, b) -> a)));
		}

		Log.getCurrent().info("Traitement de " + allMetaByEmail.size() + " clients");

		allMetaByEmail.forEach((email, meta) -> {
			// The stored email may differ in letter case from the file, and fileKey recovers the
			// file's spelling. That lets the right amount be read and then removed.
			String fileKey = fileKey(cagnotteByEmail, email);
			BigDecimal cagnotte = cagnotteByEmail.get(fileKey);
			meta.setValue(niceInString(cagnotte));
			cagnotteByEmail.remove(fileKey);
		});

		// Only emails without an existing balance meta remain here. Each user found by email gets
		// a new meta under the balance key.
		if(!ObjectUtils.isNullOrEmpty(cagnotteByEmail)){
			Log.getCurrent().info("Traitement des clients ne possédant pas encore de cagnotte");
			Map<String, Users> usersByEmail = new HashMap<String, Users>();
			for(Collection<String> split : CollectionSpliter.split(cagnotteByEmail.keySet(), 250)){
				SearchFilter<Users> sfUser = SearchFilter.create(Users.class);
				sfUser.andInWithOutEmpty("src.email", split);
				usersByEmail.putAll(t.findSome(sfUser).stream().collect(Collectors.toMap(Users::getEmail, usr -> usr, (a, b) -> a)));
			}

			Log.getCurrent().info("Traitement de " + usersByEmail.size() + " clients");

			usersByEmail.forEach((email, usr) -> {
				String fileKey = fileKey(cagnotteByEmail, email);
				BigDecimal cagnotte = cagnotteByEmail.get(fileKey);
				UserMeta meta = new UserMeta();
				meta.setKey(MySqlConstantes.Meta_Name_Cagnotte);
				meta.setUser(usr);
				meta.setValue(niceInString(cagnotte));
				t.add(meta);
				cagnotteByEmail.remove(fileKey);
			});
		}

		// Whatever remains matched neither a meta nor a user.
		if(!ObjectUtils.isNullOrEmpty(cagnotteByEmail)){
			Log.getCurrent().info("Les clients suivants ne possedent pas de compte sur le site internet : ");
			cagnotteByEmail.forEach((email, cagnotte) -> {
				Log.getCurrent().info(email + " - cagnotte de " + niceInString(cagnotte));
			});
		}

	}

	/**
	 * The key of the balance file for a stored email: the same email, or one differing only in
	 * letter case.
	 */
	private static String fileKey(Map<String, BigDecimal> cagnotteByEmail, String email) {
		// The exact key is checked first to skip the scan. Among several case variants, the first
		// in iteration order wins, and with none the email is returned unchanged.
		return cagnotteByEmail.containsKey(email) ? email : cagnotteByEmail.keySet().stream().filter(email::equalsIgnoreCase).findFirst().orElse(email);
	}

	public static BigDecimal nice(BigDecimal bg, int forcedScale){
		// Only values with non-zero scale change: 12.500 becomes 12.5 then 12.50, and 3.14159
		// becomes 3.14. Scale-zero values such as 7 are untouched, and null passes through.
		if(null != bg && bg.scale() != 0){
			bg = bg.stripTrailingZeros();
			bg = bg.setScale(forcedScale, RoundingMode.HALF_EVEN);
		}
		return bg;
	}

	public static String niceInString(BigDecimal bg){
		BigDecimal bgNice = nice(bg, 2);
		// Null becomes an empty string, otherwise the two-decimal text such as "12.50".
		return null == bgNice ? "" : bgNice.toString();
	}

	public static void main(String[] args) {
		// The email file comes first and the balance file second. Missing arguments throw before
		// the try, so shutdown is not reached.
		String fileEmail = args[0];
		String fileCagnotte = args[1];
		try {
			new UpdateCagnotte(fileEmail, fileCagnotte).run();
		} finally {
			// closes Hibernate and its cache, whose threads would otherwise keep the program running
			SiteChenilleFactory.getInstance(true).shutdown();
		}
	}

}
