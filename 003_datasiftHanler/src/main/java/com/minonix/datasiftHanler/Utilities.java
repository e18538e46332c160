/*
 * Stores social items in per-tenant SQL tables and falls back to appending recovery data to text
 * files under the startup path; it also reads and updates server-status rows. saveItemInDataBase
 * drives the item path: it calls saveItem up to twice, and if both fail it writes an equivalent
 * INSERT statement, built with toSqlLiteral, to a local file through saveItemInLocalFile. Each
 * method that talks to the database loads the MySQL JDBC driver, gets an ODBCAccess from
 * TenantAccessManager, and prepares a statement before binding fields by position. It then
 * executes the statement and disconnects in a finally block. Every file writer opens its target in
 * append mode for that one call and swallows all exceptions, so a failed write leaves no trace.
 */
package com.minonix.datasiftHanler;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;

/**
 * @brief All the utilities for the application
 *
 */
public class Utilities
{

  /**
   * Returns true only if one of the two saveItem attempts reported success; writing to the local
   * file does not change the result. The debug log reads sItem before saveItem's null check, so a
   * null item throws here instead of returning false.
   */
  public static boolean saveItemInDataBase( SocialItem sItem )
  {
    LoggerI log = Log5jImp.getInstance();
    log.debug( "Saving item into DB [%s] socialItemId[%s]",
        sItem.getId(), sItem.getSocialItemId() );

    boolean result = saveItem( sItem );
    if( !result )
    {
      // Second attempt with the same item, made only when the first returned false, including
      // after a caught exception.
      result = saveItem( sItem );
    }

    if( !result )
    {
      // Reached only after both database attempts failed, so the file holds just the items that
      // never reached the database.
      saveItemInLocalFile( sItem );
    }
    return result;
  }

  /**
   * Builds a literal INSERT with the same 45 columns, in the same order, as saveItem, so it can be
   * replayed later. The statement is built outside the try, so an exception from a getter, such as
   * toString on a null influence score, propagates to the caller. A null getter value becomes the
   * quoted text 'null' and not SQL NULL, because toSqlLiteral runs it through String.valueOf.
   */
  public static void saveItemInLocalFile( SocialItem sItem )
  {
    // we need to log the error in order to recover
    Long lvNow = System.currentTimeMillis() / 1000;
    // startTime is the unquoted current epoch-seconds value, and the fixed status columns are
    // written as the quoted text '0', matching the zeros that saveItem binds. datePublished is
    // quoted as given here, whereas saveItem parses it as a Long first.
    String insert = "INSERT INTO socialitems "
        + "( id, tenantId, profileId, socialItemId, url, title,"
        + " publicationId, authorAccount, datePublished, mediatype, "
        + " author, influenceScore, relevancy, startTime, workedById,"
        + " dispositionId, wasResponded, resDate, gotAuthor, NLUTask,"
        + " NLUTime, rulesTask, rulesTime, NBATask, NBATime, "
        + " assignedTime, source, authorId, sentiment, dispositionTime,"
        + " personId, topicThreadId, lang, pictureURL, linkURL, "
        + " linkCaption, iconURL, likeCount, description, place,"
        + " videoURL, parentId, retweet, favorite, contentid )"
        +  " VALUES ( "
        + toSqlLiteral( sItem.getId() )
        + "," + toSqlLiteral( sItem.getTenantId() )
        + "," + toSqlLiteral( sItem.getProfileId() )
        + "," + toSqlLiteral( sItem.getSocialItemId() )
        + "," + toSqlLiteral( sItem.getUrl() )
        + "," + toSqlLiteral( sItem.getTitle() )

        + "," + toSqlLiteral( sItem.getPublicationId() )
        + "," + toSqlLiteral( sItem.getAuthorAccount() )
        + "," + toSqlLiteral( sItem.getDatePublished() )
        + "," + toSqlLiteral( sItem.getMediatype() )
        + "," + toSqlLiteral( sItem.getAuthor() )

        + "," + toSqlLiteral( sItem.getInfluenceScore().toString() )
        + "," + toSqlLiteral( sItem.getRelevancy().toString() )
        + "," + lvNow + ""
        + "," + toSqlLiteral( sItem.getWorkedById() )
        + "," + toSqlLiteral( sItem.getDispositionId() )
        + "," + toSqlLiteral( sItem.getWasResponded() )
        + "," + toSqlLiteral( sItem.getResDate() )
        + ",'" + 0 + "'" // gotAuthor
        + ",'" + 0 + "'" // NLUTask
        + ",'" + 0 + "'" // NLUTime
        + ",'" + 0 + "'" // rulesTask
        + ",'" + 0 + "'" // rulesTime

        + ",'" + 0 + "'" // NBATask
        + ",'" + 0 + "'" // NBATime
        + ",'" + 0 + "'" //assignedTime
        + "," + toSqlLiteral( sItem.getSource() )
        + "," + toSqlLiteral( sItem.getAuthorId() )
        + "," + toSqlLiteral( sItem.getSentiment() )
        + ",'" + 0 + "'" // dispositionTime

        + "," + toSqlLiteral( sItem.getPersonId() )
        + "," + toSqlLiteral( sItem.getTopicId() )
        + "," + toSqlLiteral( sItem.getLanguage() )
        + "," + toSqlLiteral( sItem.getPictureURL() )
        + "," + toSqlLiteral( sItem.getLinkURL() )

        + "," + toSqlLiteral( sItem.getLinkCaption() )
        + "," + toSqlLiteral( sItem.getIconURL() )
        + "," + toSqlLiteral( sItem.getLikeCount() )
        + "," + toSqlLiteral( sItem.getDescription() )
        + "," + toSqlLiteral( sItem.getPlace() )

        + "," + toSqlLiteral( sItem.getVideoURL() )
        + "," + toSqlLiteral( sItem.getParentId() )
        + "," + toSqlLiteral( sItem.getRetweet() )
        + "," + toSqlLiteral( sItem.getFavorite() )
        + "," + toSqlLiteral( sItem.getContentId() )
        + ");";

    PrintWriter out = null;
    try
    {
      final String lvFileName =
          StartupProperties.getInstance().getPath()
          + "/datasiftDBerrors.txt";
      // The true argument opens FileWriter in append mode, so earlier failures are kept. Each
      // statement is one println line, because toSqlLiteral turns embedded CR and LF into
      // backslash escapes.
      out = new PrintWriter(new BufferedWriter(new FileWriter(lvFileName , true)));
      out.println( insert );
    }
    catch ( Exception e )
    {

    }
    finally
    {
      // Closing the PrintWriter flushes the BufferedWriter; without the close the statement could
      // stay in the buffer and never reach the file.
      try {
          if( out != null )
          {
            out.close();
          }
      } catch (Exception e) {

      }
    }

  }
  /**
   * Wraps the text of value in single quotes and escapes it character by character. For example,
   * it's becomes 'it''s', a backslash is doubled, and NUL, LF, CR and Ctrl-Z become backslash-0,
   * backslash-n, backslash-r and backslash-Z. The initial capacity allows for the two quotes;
   * escapes grow the builder as needed.
   */
  private static String toSqlLiteral( Object value )
  {
    String text = String.valueOf( value );
    StringBuilder sb = new StringBuilder( text.length() + 2 ).append( '\'' );
    for( char c : text.toCharArray() )
    {
      switch( c )
      {
        case '\'': sb.append( "''" ); break;
        case '\\': sb.append( "\\\\" ); break;
        case '\0': sb.append( "\\0" ); break;
        case '\n': sb.append( "\\n" ); break;
        case '\r': sb.append( "\\r" ); break;
        case '\u001A': sb.append( "\\Z" ); break;
        default: sb.append( c );
      }
    }
    return sb.append( '\'' ).toString();
  }

  /**
   * Appends the raw items string as one println to datasiftAll.txt in the startup path, with no
   * escaping, so embedded newlines split it over several lines.
   */
  public static void saveAllItemInLocalFile( String items )
  {
    PrintWriter out = null;
    try
    {
      final String lvFileName =
          StartupProperties.getInstance().getPath()
          + "/datasiftAll.txt";
      out = new PrintWriter(new BufferedWriter(new FileWriter(lvFileName , true)));
      out.println( items );
    }
    catch ( Exception e )
    {

    }
    finally
    {
      try {
          if( out != null )
          {
            out.close();
          }
      } catch (Exception e) {

      }
    }

  }
  /**
   * Same append behaviour as the other writers, but delegated to saveInFile with
   * datasiftHistoryAllError.txt.
   */
  public static void datasiftHistoryError( String items )
  {
    final String lvFileName =
        StartupProperties.getInstance().getPath()
        + "/datasiftHistoryAllError.txt";
    saveInFile( lvFileName, items );
  }
  /**
   * Inline copy of the append pattern targeting datasiftAllError.txt; failures to open or write
   * are silently ignored.
   */
  public static void datasiftError( String items )
  {
    PrintWriter out = null;
    try
    {
      final String lvFileName =
          StartupProperties.getInstance().getPath()
          + "/datasiftAllError.txt";
      out = new PrintWriter(new BufferedWriter(new FileWriter(lvFileName , true)));
      out.println( items );
    }
    catch ( Exception e )
    {

    }
    finally
    {
      try {
          if( out != null )
          {
            out.close();
          }
      } catch (Exception e) {

      }
    }
  }
  /**
   * Generic append writer: fileName is used exactly as given, so a relative name resolves against
   * the process working directory and not the startup path.
   */
  public static void saveInFile( String fileName, String items )
  {
    PrintWriter out = null;
    try
    {
      final String lvFileName = fileName;
      out = new PrintWriter(new BufferedWriter(new FileWriter(lvFileName , true)));
      out.println( items );
    }
    catch ( Exception e )
    {

    }
    finally
    {
      try {
          if( out != null )
          {
            out.close();
          }
      } catch (Exception e) {

      }
    }
  }


  /**
   * Appends the given string to datasiftItemErrors.txt under the startup path, following the same
   * open, append, close pattern.
   */
  public static void saveJSONOItemInLocalFile( String items )
  {
    PrintWriter out = null;
    try
    {
      final String lvFileName =
          StartupProperties.getInstance().getPath()
          + "/datasiftItemErrors.txt";
      out = new PrintWriter(new BufferedWriter(new FileWriter(lvFileName , true)));
      out.println( items );
    }
    catch ( Exception e )
    {

    }
    finally
    {
      try {
          if( out != null )
          {
            out.close();
          }
      } catch (Exception e) {

      }
    }
  }
  /**
   * @brief save a content into SQL database
   * @param sItem the item to save
   * @return true if the item and its data were inserted
   */
  public static boolean saveItem( SocialItem sItem )
  {
    LoggerI log = Log5jImp.getInstance();
    long  lvNow = System.currentTimeMillis() / 1000;
    // A null item fails fast before any driver load or connection is attempted.
    if( sItem == null )
    {
      return false;
    }
    try
    {
      // Loads the MySQL driver class so it can register itself with JDBC; without it the method
      // logs and returns false.
      Class.forName("com.mysql.jdbc.Driver");
    }
    catch (ClassNotFoundException e)
    {
      log.error( "ERROR:: Utiliteis::saveItem No JDBC Driver found" );
      return false;
    }

    // The tenant id string is parsed outside the try, so a non-numeric or null tenantId throws
    // NumberFormatException to the caller instead of returning false.
    ODBCAccess odbcAccess =
        TenantAccessManager.getInstance().getODBCAccess(
            Long.parseLong(sItem.getTenantId()),
            2 );
    if( odbcAccess == null )
    {
        log.error( "ERROR:: Utilities::saveItem Error Connnecting to the Database");
        return false;
    }

    String insert = "";
    // res is assigned on every path that reaches the final return: the try sets it, and the catch
    // returns early.
    int res;
    try
    {
        insert = "INSERT INTO socialitems ( id, tenantId, profileId, socialItemId, url, title, publicationId,"
                + " authorAccount, datePublished, mediatype,  author, influenceScore, relevancy, startTime, workedById,"
                + " dispositionId, wasResponded, resDate, gotAuthor, NLUTask, NLUTime, rulesTask, rulesTime, NBATask, NBATime, "
                + " assignedTime, source, authorId, sentiment, dispositionTime, personId, topicThreadId, lang, pictureURL, linkURL, "
                + " linkCaption, iconURL, likeCount, description, place, videoURL, parentId, retweet, favorite, contentid )"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


        // The statement must be prepared before any SetField call, because the indexes refer to
        // its 45 placeholders.
        odbcAccess.CreatePrepareStatement( insert );


        odbcAccess.SetField(1, sItem.getId() );
        odbcAccess.SetField(2, sItem.getTenantId() );
        odbcAccess.SetField(3, sItem.getProfileId() );
        odbcAccess.SetField(4, sItem.getSocialItemId() );
        odbcAccess.SetField(5, sItem.getUrl() );
        odbcAccess.SetField(6, sItem.getTitle() );
        odbcAccess.SetField(7, sItem.getPublicationId() );
        odbcAccess.SetField(8, sItem.getAuthorAccount() );
        // datePublished must be a numeric string; otherwise Long.valueOf throws, the catch logs it
        // and the method returns false.
        odbcAccess.SetField(9, Long.valueOf( sItem.getDatePublished() ) );
        odbcAccess.SetField(10, sItem.getMediatype() );

        odbcAccess.SetField(11, sItem.getAuthor() );
        odbcAccess.SetField(12, sItem.getInfluenceScore().toString() );
        odbcAccess.SetField(13, sItem.getRelevancy().toString() );
        // startTime is the current time in epoch seconds, taken at method entry.
        odbcAccess.SetField(14, lvNow );
        odbcAccess.SetField(15,sItem.getWorkedById() );
        odbcAccess.SetField(16,sItem.getDispositionId() );
        odbcAccess.SetField(17, sItem.getWasResponded() );
        odbcAccess.SetField(18, sItem.getResDate() );
        odbcAccess.SetField(19, 0 ); // gotAuthor
        odbcAccess.SetField(20, 0 ); // NLUTask

        odbcAccess.SetField(21, 0 );// NLUTime
        odbcAccess.SetField(22, 0 ); // rulesTask
        odbcAccess.SetField(23, 0 );// rulesTime
        odbcAccess.SetField(24, 0 );//NBATask
        odbcAccess.SetField(25, 0 );//NBATime
        odbcAccess.SetField(26, 0 );//assignedTime
        odbcAccess.SetField(27, sItem.getSource() );
        odbcAccess.SetField(28, sItem.getAuthorId() );
        odbcAccess.SetField(29, sItem.getSentiment() );
        odbcAccess.SetField(30, 0 );

        odbcAccess.SetField(31, sItem.getPersonId() );
        odbcAccess.SetField(32, sItem.getTopicId() );
        odbcAccess.SetField(33, sItem.getLanguage() );
        odbcAccess.SetField(34, sItem.getPictureURL() );
        odbcAccess.SetField(35, sItem.getLinkURL() );

        odbcAccess.SetField(36,  sItem.getLinkCaption()  );
        odbcAccess.SetField(37, sItem.getIconURL() );
        odbcAccess.SetField(38, sItem.getLikeCount() );
        odbcAccess.SetField(39, sItem.getDescription() );//description
        odbcAccess.SetField(40, sItem.getPlace() );//place

        odbcAccess.SetField(41,  sItem.getVideoURL() );
        odbcAccess.SetField(42, sItem.getParentId() );
        odbcAccess.SetField(43, sItem.getRetweet() );
        odbcAccess.SetField(44, sItem.getFavorite() );
        odbcAccess.SetField(45, sItem.getContentId() );

        // insert socialitems
        res = odbcAccess.InsertUpdate();
        // The data row is written only when the socialitems insert affected at least one row; a
        // zero count skips it and the method returns false.
        if( res > 0 )
        {

            // Reset so the return value reflects only the socialitemsdata insert.
            res = 0;
            insert = "INSERT INTO socialitemsdata (id, tenantId, socialitemid, profileid, creationtime, fulldata, replydata,"
                    + " telligentKnowledged, telligentContainerId)"
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            odbcAccess.CreatePrepareStatement( insert );
            odbcAccess.SetField(1, sItem.getId() );
            odbcAccess.SetField(2, sItem.getTenantId() );
            odbcAccess.SetField(3, sItem.getSocialItemId() );
            odbcAccess.SetField(4, sItem.getProfileId() );
            // creationtime is filled from the item's publish time, not the time of saving.
            odbcAccess.SetField(5, Long.valueOf( sItem.getDatePublished() ) );

            odbcAccess.SetField(6, sItem.getText() );
            odbcAccess.SetField(7, "" );
            odbcAccess.SetField(8, "N" );
            odbcAccess.SetField(9, sItem.getTelligentContainerId() );

            // If this insert fails after the first succeeded, the method still returns false while
            // the socialitems row remains.
            res = odbcAccess.InsertUpdate();
        }
    }
    catch (Exception e)
    {
        log.exception( e, "EXCEPTION:: Utiliteis::saveItem Error in saveItemInDataBase()");
        return false;
    }
    finally
    {
        // Runs on every path once a connection was obtained, including the early return inside the
        // catch.
        odbcAccess.Disconnect();
    }
    return( res > 0 );
  }

  /**
   * Writes lastUpdate for one profile in the tenant's database. It returns true whenever the
   * update runs without an exception, even if no profile row matched.
   */
  public static boolean saveTimeUpdates(
      long tenantId, long lastUpdateTime, long profileId)
  {
    LoggerI log = Log5jImp.getInstance();
    try
    {
      Class.forName("com.mysql.jdbc.Driver");
    }
    catch (ClassNotFoundException e)
    {
      // A missing driver returns false without logging, unlike saveItem.
      return false;
    }

    ODBCAccess odbcAccess =
        TenantAccessManager.getInstance().getODBCAccess(
            tenantId,
            2 );
    if( odbcAccess == null )
    {
        log.error( "ERROR:: Utilities::saveTimeUpdates Error Connnecting to the Database" );
        return false;
    }

    try
    {
      String lvQuery = "UPDATE profiles SET lastUpdate = ? WHERE id = ?";

      odbcAccess.CreatePrepareStatement( lvQuery );
      odbcAccess.SetField(1,  lastUpdateTime);
      odbcAccess.SetField(2,  profileId );
      // The affected-row count is ignored.
      odbcAccess.InsertUpdate();
      return true;
    }
    catch (Exception e)
    {
      log.exception( e, "EXCEPTION:: update profile lastUpdate");
      return false;
    }
    finally
    {
      odbcAccess.Disconnect();
    }
  }

  /**
   * Reads the inShutdownMode flag for a server row using the connection for tenant -1. Zero is
   * returned for a missing driver, a failed connection, no matching row, or any exception, so
   * callers cannot tell those cases from a stored zero.
   */
  public static int inShutDownMode(long serverId )
  {
    LoggerI log = Log5jImp.getInstance();
    try
    {
      Class.forName("com.mysql.jdbc.Driver");
    }
    catch (ClassNotFoundException e)
    {
      return 0;
    }

    ODBCAccess odbcAccess =
        TenantAccessManager.getInstance().getODBCAccess(
            -1L, 1 );
    if( odbcAccess == null )
    {
        log.error( "ERROR:: Utilities::inShutDownMode Error Connnecting to the Database" );
        return 0;
    }

    try
    {
      String lvQuery =
          "SELECT inShutdownMode FROM socialwebservers "
              + " WHERE serverId = ?";

      odbcAccess.CreatePrepareStatement( lvQuery );
      odbcAccess.SetField(1, serverId );
      ResultSet r = odbcAccess.Select();
      // No matching server row is treated the same as a stored value of 0.
      if( !r.next() )
      {
        return 0;
      }

      return r.getInt( "inShutdownMode" );
    }
    catch (Exception e)
    {
      log.exception( e, "EXCEPTION:: inShutDownMode select");
      return 0;
    }
    finally
    {
      odbcAccess.Disconnect();
    }
  }

  /**
   * Stamps lastStartupTime for the server row. The method is void, so failures are only logged,
   * and a missing driver is not reported at all.
   */
  public static void updateStartTime( int serverId )
  {
    LoggerI log = Log5jImp.getInstance();
    try
    {
      Class.forName("com.mysql.jdbc.Driver");
    }
    catch (ClassNotFoundException e)
    {
      return ;
    }

    ODBCAccess odbcAccess =
        TenantAccessManager.getInstance().getODBCAccess(
            -1L, 2 );
    if( odbcAccess == null )
    {
        log.error( "ERROR:: Utilities::updateStartTime Error Connnecting to the Database" );
        return ;
    }

    try
    {
      String lvQuery =
          "UPDATE socialwebservers "
              + " SET lastStartupTime = ? WHERE serverId = ?";

      odbcAccess.CreatePrepareStatement( lvQuery );
      // The value is current epoch seconds, consistent with the other time fields written in this
      // class.
      odbcAccess.SetField(1, System.currentTimeMillis()/1000 );
      odbcAccess.SetField(2, serverId );
      odbcAccess.InsertUpdate();
    }
    catch (Exception e)
    {
      log.exception( e, "EXCEPTION:: updateStartTime select");
      return ;
    }
    finally
    {
      odbcAccess.Disconnect();
    }
  }
}
