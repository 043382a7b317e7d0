/*
 * French labels and messages for the logon, password change and profile screens. Each constant
 * wraps its text in a Langages holder and answers lookups by passing the locale and parameters to
 * it. All constants return one shared Common built from this enum's class.
 */
package net.sf.elvono.extensions.login;

import java.util.Locale;

import net.sf.elvono.laf.lang.Common;
import net.sf.elvono.laf.lang.FR;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.Langages;

public enum LoginBundle_fr implements InternationalizedText, InternationalizedCommand, LBundle
{

   /**
    * userId and login carry the same French text, so either key gives the same label.
    */
   userId  ( new FR("Pseudonyme")),
   crudUserField( new FR("Gestion des utilisateurs")),
   logout  ( new FR("Deconnexion")),
   logon  ( new FR("Identification")),
   login  ( new FR("Pseudonyme")),
   password  ( new FR("Mot de passe")),
   /**
    * The constant name matches the message text that PassportLogonConversation.checkLogon throws
    * when the user manager rejects a login.
    */
   logonNotValid (new FR("Pseudonyme ou mot de passe incorrect")),
   norights (new FR("Vous n'avez pas les droits d'accés pour accéder à cette partie")),
   changePassword (new FR("Changer son mot de passe")),
   confirmPassword (new FR("Confirmation")),
   confirmProfile (new FR("Confirmation")),
   password2 (new FR("Resaisie du mot de passe")),
   resetPassword(new FR("Effacer le mot de passe")),
   changePasswordOK (new FR("Changement de votre mot de passe effectué")),
   changePasswordField (new FR("Changement de mot de passe")),
   changeProfileField (new FR("Profile")),
   changeProfileOK (new FR("Changement de votre profil effectué")),
   firstName (new FR("Prénom")),
   lastName (new FR("Nom")),
   email (new FR("E-mail")),
   mail(new FR("E-mail")),
   phone (new FR("Téléphone")),
   company (new FR("Société")),
   service (new FR("Service")),
   matrixList (new FR("List des matrices")),
   roleList (new FR("Liste des roles")),
   userField(new FR("Utilisateur")),
   passwordNotEqual(new FR("La resaisie du mot de passe est incorrecte")),
   /**
    * Only the message text lives here; no field or mail format check is done in this enum.
    */
   profilError(new FR("Toutes les données doivent être saisies. Le mail doit être de la forme nom@domaine.example ")),
   profile(new FR("Profil")),
   editProfile(new FR("Profil")),
   saveProfile(new FR("Sauver"));

   /**
    * Built once when the class loads and shared by every constant through getCommon().
    */
   final public static Common common = new Common(LoginBundle_fr.class);

   private final Langages langages;

   /**
    * One text is required and more may follow as varargs; every constant here passes exactly one
    * FR value.
    */
   LoginBundle_fr(Langage text, Langage... texts){ this.langages = new Langages(text, texts); }

   @Override
   public Langages getLangages() { return langages;}

   @Override
   public Langage  getLangage(Locale locale, Object... parameters) { return langages.get(locale, parameters); }

   @Override
   public Common getCommon() { return common;}
}
