package net.sf.elvavex.db;

/**
 * Settings and pooled connections of one named source.
 */
public interface Source {

   public String getName();

   public boolean isOnlyReadable();

   public void setOnlyReadable(boolean onlyReadable);

   /**
    * Sets user and password of the source.
    */
   public void setUserAndPassword(String user, String pass);

   public void disposePooledConnections();
}
