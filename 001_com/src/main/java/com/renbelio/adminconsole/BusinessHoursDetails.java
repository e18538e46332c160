/*
 * Reads, upserts and deletes one tenant's business-hours configuration, which is spread over three
 * tables: messages, settings and schedules, each keyed by tenantId plus a profileId. Each public
 * method opens its own ODBCAccess connection from RESTAPI.mODBCContext and, once connected,
 * disconnects in a finally block. The private helpers take that open connection and run statements
 * on it, so they only work between the connect and the disconnect. A profileId of -1 stands for a
 * NULL profile: it turns each "profileId = ?" test into "profileId IS NULL" and drops the second
 * bound parameter. Writes and deletes run with auto-commit off and commit only when the last
 * status is non-negative.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static data-access methods; the logger is its only field.
 */
public class BusinessHoursDetails
{
	private static LoggerI log	= Log5jImp.getInstance();

	/**
	 * Get the BusinessHoursDetail using <code>tenantId</code> and <code>profileId</code>.
	 *
	 * @param tenantId - The tenantId
	 * @param profileId - The profileId. If -1, it is deemed as NULL in the database.
	 * @return the BusinessHoursDetail. It can be null on error.
	 */
	public static BusinessHoursDetail get (
			Long tenantId,
			Long profileId )
	{
		// -1 selects the rows whose profileId column is NULL. This flag decides both the SQL text
		// and whether parameter 2 is bound, so the two must stay in step or the placeholder count
		// will not match.
		final boolean NULL_PROFILE_ID = profileId.longValue() == -1;
		// Messages and settings are joined on tenantId, and on profileId as well only for a real
		// profile. For the NULL profile an equality join would match nothing, because NULL = NULL
		// is not true in SQL, so both sides are filtered with IS NULL further down instead.
		StringBuilder SELECT_QUERY =
				new StringBuilder ( "SELECT" )
		.append(" bhm.tenantId, bhm.profileId, bhm.weekdayAfterHoursMessage")
		.append(", bhm.weekdayEnableAfterHoursEmail, bhm.specialAfterHoursMessage")
		.append(", bhm.specialEnableAfterHoursEmail, bhs.useGlobalWeekdaySettings")
		.append(", bhs.useGlobalWeekdayMessage, bhs.useGlobalSpecialSettings")
		.append(", bhs.useGlobalSpecialMessage, bhs.allDay, bhs.timeZone")
		.append(" FROM businesshoursmessages bhm INNER JOIN businesshourssettings bhs")
		.append(" ON bhs.tenantId = bhm.tenantId");

		if ( NULL_PROFILE_ID == false )
			SELECT_QUERY.append ( " AND bhs.profileId = bhm.profileId" );

		// Appended after the optional join term so that term stays inside the ON clause rather
		// than the WHERE clause.
		SELECT_QUERY.append ( " WHERE bhm.tenantId = ?" );

		StringBuilder SELECT_QUERY_SCHEDULES =
				new StringBuilder ( "SELECT" )
		.append(" id, scheduleType, dayOfWeek, fromDate, toDate, fromTime, toTime,")
		.append(" timeZone FROM businesshoursschedules WHERE tenantId = ?");

		// Both queries get the same profile filter. With a real profile each one ends with a
		// second placeholder, bound as parameter 2 below.
		if ( NULL_PROFILE_ID == true )
		{
			SELECT_QUERY.append ( " AND bhm.profileId IS NULL AND bhs.profileId IS NULL" );
			SELECT_QUERY_SCHEDULES.append ( " AND profileId IS NULL" );
		}
		else
		{
			SELECT_QUERY.append ( " AND bhm.profileId = ?" );
			SELECT_QUERY_SCHEDULES.append ( " AND profileId = ?" );
		}

		// Filled in field by field; any column that is NULL, empty or zero leaves the object's
		// default value.
		BusinessHoursDetail businessHoursDetail = new BusinessHoursDetail ();

		ODBCAccess odbcAccess = new ODBCAccess ();
		// A failed connection returns null, the same value callers get when an exception is
		// thrown.
		if ( odbcAccess.ConnectToContext ( RESTAPI.mODBCContext ) == false )
		{
			log.error ( "BusinessHourDetails::get Error connecting to database" );
			return null;
		}

		try
		{
			odbcAccess.CreatePrepareStatement ( SELECT_QUERY.toString() );
			odbcAccess.SetField ( 1, tenantId );
			if ( NULL_PROFILE_ID == false )
				odbcAccess.SetField ( 2, profileId );

			ResultSet rs = odbcAccess.Select ();
			// Only the first joined row is read. If no messages/settings row exists, the result
			// still carries default values plus any schedules found.
			if ( rs.next() )
			{
				// businesshoursmessages attr

				businessHoursDetail.setTenantId ( rs.getLong ( "tenantId" ) );
				// getLong returns 0 for SQL NULL, so wasNull is checked right after each read. A
				// NULL or non-positive profileId, as on the NULL-profile row, leaves the profile
				// unset.
				Long tempProfileId = rs.getLong ( "profileId" );
				if ( !rs.wasNull() && tempProfileId > 0 )
					businessHoursDetail.setProfileId ( tempProfileId );

				String tempString = rs.getString ( "weekdayAfterHoursMessage" );
				if ( !rs.wasNull() && tempString.length() > 0 )
					businessHoursDetail.setWeekdayAfterHoursMessage ( tempString );
				// Flag columns are stored as integers. Any value above 0 sets the flag true; 0, a
				// negative value or NULL leaves the default.
				int tempInt = rs.getInt ( "weekdayEnableAfterHoursEmail" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setWeekdayEnableAfterHoursEmail ( true );

				tempString = rs.getString ( "specialAfterHoursMessage" );
				if ( !rs.wasNull() && tempString.length() > 0 )
					businessHoursDetail.setSpecialAfterHoursMessage ( tempString );

				tempInt = rs.getInt ( "specialEnableAfterHoursEmail" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setSpecialEnableAfterHoursEmail ( true );

				// businesshourssettings attr
				tempInt = rs.getInt ( "useGlobalWeekdaySettings" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setUseGlobalWeekdaySettings ( true );

				tempInt = rs.getInt ( "useGlobalWeekdayMessage" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setUseGlobalWeekdayMessage ( true );

				tempInt = rs.getInt ( "useGlobalSpecialSettings" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setUseGlobalSpecialSettings ( true );

				tempInt = rs.getInt ( "useGlobalSpecialMessage" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setUseGlobalSpecialMessage ( true );

				tempInt = rs.getInt ( "allDay" );
				if ( !rs.wasNull() && tempInt > 0 )
					businessHoursDetail.setAllDay ( true );

				tempString = rs.getString ( "timeZone" );
				if ( !rs.wasNull() && tempString.length() > 0 )
					businessHoursDetail.setTimeZone ( tempString );
			}

			// The same ODBCAccess is reused for the second statement, and the first ResultSet is
			// not read after this point.
			odbcAccess.CreatePrepareStatement ( SELECT_QUERY_SCHEDULES.toString() );
			odbcAccess.SetField ( 1, tenantId );
			if ( NULL_PROFILE_ID == false )
				odbcAccess.SetField ( 2, profileId );

			rs = odbcAccess.Select ();
			List <BusinessHoursSchedule> listOfBusinessHoursSchedule = new ArrayList <BusinessHoursSchedule> ();
			// Each schedule row becomes one BusinessHoursSchedule; zero rows give an empty list
			// rather than null.
			while ( rs.next() )
			{
				BusinessHoursSchedule businessHoursSchedule = new BusinessHoursSchedule ();

				// id is always set, the other attributes only when present
				businessHoursSchedule.setId ( rs.getLong ( "id" ) );

				int tempInt = rs.getInt ( "scheduleType" );
				if ( !rs.wasNull() || tempInt > 0 )
					businessHoursSchedule.setScheduleType ( tempInt );

				tempInt = rs.getInt ( "dayOfWeek" );
				if ( !rs.wasNull() || tempInt > 0 )
					businessHoursSchedule.setDayOfWeek ( new Integer ( tempInt ) );

				// Dates and times are copied only when the column is not NULL, so a missing bound
				// stays null in the object.
				java.sql.Date tempDate = rs.getDate ( "fromDate" );
				if ( ! rs.wasNull() )
					businessHoursSchedule.setFromDate ( tempDate );

				tempDate = rs.getDate ( "toDate" );
				if ( ! rs.wasNull() )
					businessHoursSchedule.setToDate ( tempDate );

				Time tempTime = rs.getTime ( "fromTime" );
				if ( ! rs.wasNull() )
					businessHoursSchedule.setFromTime ( tempTime );

				tempTime = rs.getTime ( "toTime" );
				if ( ! rs.wasNull() )
					businessHoursSchedule.setToTime ( tempTime );

				String tempString = rs.getString ( "timeZone" );
				if ( !rs.wasNull() && tempString.length() > 0 )
					businessHoursSchedule.setTimeZone ( tempString );

				listOfBusinessHoursSchedule.add ( businessHoursSchedule );

			}

			businessHoursDetail.setBusinessHoursSchedules ( listOfBusinessHoursSchedule );

		}
		catch ( Exception e )
		{
			// Any exception discards the partly filled object and returns null, even one from the
			// schedules query after the first query succeeded.
			businessHoursDetail	= null;
			log.exception ( e, "EXCEPTION: BusinessHourDetails::get" );
		}
		finally
		{
			// Runs on every path after a successful connect, so the connection is released even
			// when null is returned.
			odbcAccess.Disconnect ();
		}

		return businessHoursDetail;
	}

	/**
	 * Create or Update the BusinessHoursDetail corresponding to the <code>tenantId</code> and <code>profileId</code>.
	 *
	 * @param businessHoursDetail - The parms to create or update the BusinessHoursDetail
	 * @return the JSONResponse (msgtype=MSG_CREATE_UPDATE_BUSINESS_HOUR_DETAILS).
	 */
	public static JSONResponse createUpdate (
			BusinessHoursDetail businessHoursDetail )
	{
		ODBCAccess odbcAccess = new ODBCAccess ();
		// A failed connection returns null rather than a JSONResponse with an error status, so
		// callers must handle both outcomes.
		if ( odbcAccess.ConnectToContext ( RESTAPI.mODBCContext ) == false )
		{
			log.error ( "BusinessHourDetails::get Error connecting to database" );
			return null;
		}

		JSONResponse response = new JSONResponse ();
		// Starts negative so that, if no step ever sets it, the finally block rolls back.
		int status = -1;
		try
		{
			// Makes the messages, settings and schedules writes one transaction, which the finally
			// block commits or rolls back.
			odbcAccess.setAutoCommit ( false );

			response.setMsgType ( JSONResponse.MSG_CREATE_UPDATE_BUSINESS_HOUR_DETAILS );

			// Each step runs only if the previous one returned a value of 0 or more, and a
			// negative status skips the rest. An UPDATE that matches zero rows still returns a
			// non-negative status and counts as success.
			status = createUpdateBusinessHoursMessages ( odbcAccess, businessHoursDetail );
			if ( status >= 0 )
				status = createUpdateBusinessHoursSettings ( odbcAccess, businessHoursDetail );

			// A null schedule list leaves the stored schedules untouched, and so does an empty
			// one. Otherwise each schedule is inserted, updated or deleted according to its id.
			if ( status >= 0 && businessHoursDetail.getBusinessHoursSchedules () != null )
			{
				long tenantId = businessHoursDetail.getTenantId ();
				// A -1 profileId is passed on as-is, so the schedule helpers apply the same
				// NULL-profile rule.
				long profileId = businessHoursDetail.getProfileId ();
				List <BusinessHoursSchedule> businessHoursSchedules =	businessHoursDetail.getBusinessHoursSchedules ();
				for ( BusinessHoursSchedule businessHoursSchedule : businessHoursSchedules )
				{
					if ( businessHoursSchedule == null )
						continue;

					status = createUpdateDeleteBusinessHoursSschedules ( odbcAccess, tenantId, profileId, businessHoursSchedule );
					// The first failing schedule stops the loop. The schedule writes already made
					// in this call are then rolled back with everything else.
					if ( status < 0 )
					{
						break;
					}
				}
			}
		}
		catch ( Exception e )
		{
			businessHoursDetail = null;
			// Forcing the status negative makes the finally block roll back everything written
			// before the exception.
			status = -1;
			log.exception ( e, "EXCEPTION: BusinessHoursDetails::createUpdate" );
		}
		finally
		{
			// The response status is chosen here, from the same test that picks commit or
			// rollback, so the two always agree.
			if ( status >= 0 )
			{
				odbcAccess.commit();
				response.setStatus ( JSONResponse.RESULT_SUCCESS );
			}
			else
			{
				odbcAccess.rollback ();
				response.setStatus ( JSONResponse.ERROR_CREATING_UPDATING_BUSINESS_HOUR_DETAILS );
			}

			// Restores auto-commit before the connection is released.
			odbcAccess.setAutoCommit ( true );
			odbcAccess.Disconnect ();
		}

		return response;
	}

	/**
	 * Upserts the messages row for the detail's tenant and profile. An existence SELECT picks
	 * UPDATE or INSERT, and that helper's status is returned. Both statements run inside the
	 * caller's transaction.
	 */
	private static int createUpdateBusinessHoursMessages (
			ODBCAccess odbcAccess,
			BusinessHoursDetail businessHoursDetail )
					throws SQLException
	{
		Long profileId = businessHoursDetail.getProfileId ();
		String SELECT_QUERY = "SELECT tenantId FROM businesshoursmessages WHERE tenantId= ? AND profileId = ?";
		if ( profileId.longValue () == -1L )
		{
			SELECT_QUERY = "SELECT tenantId FROM businesshoursmessages WHERE tenantId= ? AND profileId IS NULL";
		}

		odbcAccess.CreatePrepareStatement ( SELECT_QUERY.toString () );
		odbcAccess.SetField ( 1, Long.valueOf ( businessHoursDetail.getTenantId() ) );

		if ( profileId.longValue () != -1L )
			odbcAccess.SetField ( 2, profileId );

		ResultSet rs = odbcAccess.Select ();
		// Any returned row means the row exists. Only tenantId is selected because existence is
		// all that matters here.
		int status =
				rs.next () ?
						updateBusinessHoursMessages ( odbcAccess, businessHoursDetail ) :
							createBusinessHoursMessages ( odbcAccess, businessHoursDetail );

		return status;
	}

	/**
	 * Inserts a new messages row. The two flags are written as 1 or 0, matching the "greater than
	 * 0" test that get uses when reading them back.
	 */
	private static int createBusinessHoursMessages (
			ODBCAccess odbcAccess,
			BusinessHoursDetail businessHoursDetail )
	{
		StringBuilder CREATE_STMT =
				new StringBuilder ( "INSERT INTO businesshoursmessages" )
		.append(" (tenantId, profileId, weekdayAfterHoursMessage, weekdayEnableAfterHoursEmail,")
		.append(" specialAfterHoursMessage, specialEnableAfterHoursEmail)")
		.append(" VALUES (?, ?, ?, ?, ?, ?)");

		odbcAccess.CreatePrepareStatement ( CREATE_STMT.toString () );

		// tenantId
		odbcAccess.SetField ( 1, Long.valueOf ( businessHoursDetail.getTenantId() ) );

		// profileId
		long profileId = businessHoursDetail.getProfileId();
		// The NULL profile is bound as SQL NULL through SetNull, so the -1 marker is never stored.
		if ( profileId == -1L )
		{
			odbcAccess.SetNull ( 2, Types.INTEGER );
		}
		else
		{
			odbcAccess.SetField ( 2, Long.valueOf ( businessHoursDetail.getProfileId() ) );
		}

		// weekdayAfterHoursMessage
		odbcAccess.SetField ( 3, businessHoursDetail.getWeekdayAfterHoursMessage() );

		// weekdayEnableAfterHoursEmail
		odbcAccess.SetField ( 4, businessHoursDetail.getWeekdayEnableAfterHoursEmail() ? 1 : 0 );

		// specialAfterHoursMessage
		odbcAccess.SetField ( 5, businessHoursDetail.getSpecialAfterHoursMessage() );

		// specialEnableAfterHoursEmail
		odbcAccess.SetField ( 6, businessHoursDetail.getSpecialEnableAfterHoursEmail() ? 1 : 0 );

		// Returned unchanged; the caller treats a negative value as failure.
		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Overwrites all four message columns of the existing row with whatever the detail holds,
	 * flags as 1 or 0.
	 */
	private static int updateBusinessHoursMessages (
			ODBCAccess odbcAccess,
			BusinessHoursDetail businessHoursDetail )
	{
		StringBuilder UPDATE_STMT =
				new StringBuilder ( "UPDATE businesshoursmessages" )
		.append(" set weekdayAfterHoursMessage=?, weekdayEnableAfterHoursEmail=?,")
		.append(" specialAfterHoursMessage=?, specialEnableAfterHoursEmail=?");

		long profileId = businessHoursDetail.getProfileId();
		// With the NULL profile the statement has only five placeholders, which is why parameter 6
		// is bound further down only for a real profile.
		if ( profileId == -1L )
		{
			UPDATE_STMT.append(" WHERE tenantId=? AND profileId IS NULL");
		}
		else
		{
			UPDATE_STMT.append(" WHERE tenantId=? AND profileId=?");
		}

		odbcAccess.CreatePrepareStatement ( UPDATE_STMT.toString () );

		// weekdayAfterHoursMessage
		odbcAccess.SetField ( 1, businessHoursDetail.getWeekdayAfterHoursMessage() );

		// weekdayEnableAfterHoursEmail
		odbcAccess.SetField ( 2, businessHoursDetail.getWeekdayEnableAfterHoursEmail() ? 1 : 0 );

		// specialAfterHoursMessage
		odbcAccess.SetField ( 3, businessHoursDetail.getSpecialAfterHoursMessage() );

		// specialEnableAfterHoursEmail
		odbcAccess.SetField ( 4, businessHoursDetail.getSpecialEnableAfterHoursEmail() ? 1 : 0 );

		// tenantId
		odbcAccess.SetField ( 5, Long.valueOf ( businessHoursDetail.getTenantId() ) );

		// profileId
		if ( profileId != -1L )
		{
			odbcAccess.SetField ( 6, Long.valueOf ( businessHoursDetail.getProfileId() ) );
		}

		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Same upsert pattern as the messages row: check for existence, then update or insert the
	 * settings row for the tenant and profile.
	 */
	private static int createUpdateBusinessHoursSettings (
			ODBCAccess odbcAccess,
			BusinessHoursDetail businessHoursDetail )
					throws SQLException
	{
		Long profileId = businessHoursDetail.getProfileId ();
		String SELECT_QUERY = "SELECT tenantId FROM businesshourssettings WHERE tenantId= ? AND profileId = ?";
		if ( profileId.longValue () == -1L )
		{
			SELECT_QUERY = "SELECT tenantId FROM businesshourssettings WHERE tenantId= ? AND profileId IS NULL";
		}

		odbcAccess.CreatePrepareStatement ( SELECT_QUERY.toString () );
		odbcAccess.SetField ( 1, Long.valueOf ( businessHoursDetail.getTenantId() ) );

		if ( profileId.longValue () != -1L )
			odbcAccess.SetField ( 2, profileId );

		ResultSet rs = odbcAccess.Select ();
		int status =
				rs.next () ?
						updateBusinessHoursSettings ( odbcAccess, businessHoursDetail ) :
							createBusinessHoursSettings ( odbcAccess, businessHoursDetail );

		return status;
	}

	/**
	 * Inserts a settings row. The five flags are written as 1 or 0 and the time zone is bound as
	 * given.
	 */
	private static int createBusinessHoursSettings (
			ODBCAccess odbcAccess,
			BusinessHoursDetail businessHoursDetail )
	{
		StringBuilder CREATE_STMT =
				new StringBuilder ( "INSERT INTO businesshourssettings" )
		.append(" (tenantId, profileId, useGlobalWeekdaySettings, useGlobalWeekdayMessage")
		.append(", useGlobalSpecialSettings, useGlobalSpecialMessage, allDay, timeZone)")
		.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

		odbcAccess.CreatePrepareStatement ( CREATE_STMT.toString() );

		// tenantId
		odbcAccess.SetField (
				1,
				Long.valueOf (
						businessHoursDetail.getTenantId() ) );

		// profileId
		long profileId = businessHoursDetail.getProfileId();
		if ( profileId == -1L )
			odbcAccess.SetNull ( 2, java.sql.Types.INTEGER );
		else
			odbcAccess.SetField ( 2, Long.valueOf ( profileId ) );

		// useGlobalWeekdaySettings
		odbcAccess.SetField ( 3, businessHoursDetail.getUseGlobalWeekdaySettings() ? 1 : 0 );

		// useGlobalWeekdayMessage
		odbcAccess.SetField ( 4, businessHoursDetail.getUseGlobalWeekdayMessage() ? 1 : 0 );

		// useGlobalSpecialSettings
		odbcAccess.SetField ( 5, businessHoursDetail.getUseGlobalSpecialSettings() ? 1 : 0 );

		// useGlobalSpecialMessage
		odbcAccess.SetField ( 6, businessHoursDetail.getUseGlobalSpecialMessage() ? 1 : 0 );

		// allDay
		odbcAccess.SetField ( 7, businessHoursDetail.getAllDay() ? 1 : 0 );

		// timeZone
		odbcAccess.SetField ( 8, businessHoursDetail.getTimeZone() );

		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Overwrites all six settings columns. The WHERE parameters follow them as 7 and, for a real
	 * profile only, 8.
	 */
	private static int updateBusinessHoursSettings (
			ODBCAccess odbcAccess,
			BusinessHoursDetail businessHoursDetail )
	{
		StringBuilder UPDATE_STMT =	new StringBuilder ( "UPDATE businesshourssettings" )
		.append(" set useGlobalWeekdaySettings=?, useGlobalWeekdayMessage=?")
		.append(", useGlobalSpecialSettings=?, useGlobalSpecialMessage=?, allDay=?, timeZone=?");

		long profileId = businessHoursDetail.getProfileId();
		if ( profileId == -1L )
			UPDATE_STMT.append(" WHERE tenantId=? AND profileId IS NULL");
		else
			UPDATE_STMT.append(" WHERE tenantId=? AND profileId=?");

		odbcAccess.CreatePrepareStatement ( UPDATE_STMT.toString () );

		// useGlobalWeekdaySettings
		odbcAccess.SetField ( 1, businessHoursDetail.getUseGlobalWeekdaySettings() ? 1 : 0 );

		// useGlobalWeekdayMessage
		odbcAccess.SetField ( 2, businessHoursDetail.getUseGlobalWeekdayMessage() ? 1 : 0 );

		// useGlobalSpecialSettings
		odbcAccess.SetField ( 3, businessHoursDetail.getUseGlobalSpecialSettings() ? 1 : 0 );

		// useGlobalSpecialMessage
		odbcAccess.SetField ( 4, businessHoursDetail.getUseGlobalSpecialMessage() ? 1 : 0 );

		// allDay
		odbcAccess.SetField ( 5, businessHoursDetail.getAllDay() ? 1 : 0 );

		// timeZone
		odbcAccess.SetField ( 6, businessHoursDetail.getTimeZone() );

		// tenantId
		odbcAccess.SetField (
				7,
				Long.valueOf (
						businessHoursDetail.getTenantId() ) );

		// profileId
		if ( profileId != -1L )
		{
			odbcAccess.SetField ( 8, Long.valueOf ( profileId ) );
		}

		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Handles one schedule. An id of -1 means a new row, inserted under the given tenant and
	 * profile. Any other id must belong to the tenant: a schedule carrying only its id is deleted,
	 * and any other schedule is updated.
	 */
	private static int createUpdateDeleteBusinessHoursSschedules (
			ODBCAccess odbcAccess,
			long tenantId,
			long profileId,
			BusinessHoursSchedule businessHoursSchedule )
	{
		int result = -1;
		if ( businessHoursSchedule.getId () == -1L )
			return createBusinessHoursSchedulesRow ( odbcAccess, tenantId, profileId, businessHoursSchedule );

		// existing rows are only touched when they belong to the tenant
		result = countTenantSchedulesRow ( odbcAccess, tenantId, businessHoursSchedule.getId () );
		// A count of 0 means the id was not found for this tenant. It is returned as 0, which the
		// caller treats as success, so that schedule is skipped and the loop goes on; -1 from a
		// failed lookup stops it.
		if ( result <= 0 )
			return result;

		if ( businessHoursSchedule.isOnlyId () == true )
			result = deleteBusinessHoursSchedulesRow ( odbcAccess, businessHoursSchedule );
		else
			result = updateBusinessHoursSchedulesRow ( odbcAccess, businessHoursSchedule );

		return result;
	}

	/**
	 * Returns 1 if a schedule with this id exists for the tenant, 0 if not, and -1 on an SQL
	 * error. Only the tenant is matched, not the profile.
	 */
	private static int countTenantSchedulesRow (
			ODBCAccess odbcAccess,
			long tenantId,
			long id )
	{
		odbcAccess.CreatePrepareStatement ( "SELECT id FROM businesshoursschedules WHERE id=? AND tenantId=?" );
		odbcAccess.SetField ( 1, Long.valueOf ( id ) );
		odbcAccess.SetField ( 2, Long.valueOf ( tenantId ) );
		try
		{
			ResultSet rs = odbcAccess.Select ();
			return ( rs != null && rs.next () ) ? 1 : 0;
		}
		catch ( SQLException e )
		{
			log.exception ( e, "EXCEPTION: BusinessHoursDetails::countTenantSchedulesRow" );
			return -1;
		}
	}

	/**
	 * Inserts a new schedule row. Each optional column that is absent is written as SQL NULL of
	 * its own type.
	 */
	private static int createBusinessHoursSchedulesRow (
			ODBCAccess odbcAccess,
			long tenantId,
			long profileId,
			BusinessHoursSchedule businessHoursSchedule )
	{
		StringBuilder UPDATE_STMT =
				new StringBuilder ( "INSERT INTO businesshoursschedules" )
		.append(" (tenantId, profileId, scheduleType, dayOfWeek, fromDate, toDate, fromTime, toTime, timeZone)")
		.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

		odbcAccess.CreatePrepareStatement ( UPDATE_STMT.toString () );

		// tenantId
		odbcAccess.SetField ( 1, Long.valueOf ( tenantId ) );

		// profileId
		if ( profileId == -1L )
		{
			odbcAccess.SetNull ( 2, Types.INTEGER );
		}
		else
		{
			odbcAccess.SetField ( 2, Long.valueOf ( profileId ) );
		}

		// scheduleType
		odbcAccess.SetField ( 3, businessHoursSchedule.getScheduleType() );

		// dayOfWeek
		Integer dayOfWeek = businessHoursSchedule.getDayOfWeek ();
		if ( dayOfWeek == null )
		{
			// dayOfWeek is nulled as TINYINT, while profileId above uses INTEGER.
			odbcAccess.SetNull ( 4, Types.TINYINT );
		}
		else
		{
			odbcAccess.SetField ( 4, dayOfWeek.intValue () );
		}

		// fromDate
		java.sql.Date fromDate = businessHoursSchedule.getFromDate();
		if ( fromDate == null )
		{
			odbcAccess.SetNull ( 5, Types.DATE );
		}
		else
		{
			// Dates and times are bound as text from toString, which gives yyyy-mm-dd for
			// java.sql.Date and hh:mm:ss for Time.
			odbcAccess.SetField ( 5, fromDate.toString() );
		}

		// toDate
		java.sql.Date toDate = businessHoursSchedule.getToDate();
		if ( toDate == null )
		{
			odbcAccess.SetNull ( 6, Types.DATE );
		}
		else
		{
			odbcAccess.SetField ( 6, toDate.toString() );
		}

		// fromTime
		Time fromTime = businessHoursSchedule.getFromTime();
		if ( fromTime == null )
		{
			odbcAccess.SetNull ( 7, Types.TIME );
		}
		else
		{
			odbcAccess.SetField ( 7, fromTime.toString() );
		}

		// toTime
		Time toTime = businessHoursSchedule.getToTime();
		if ( toTime == null )
		{
			odbcAccess.SetNull ( 8, Types.TIME );
		}
		else
		{
			odbcAccess.SetField ( 8, toTime.toString() );
		}

		// timeZone
		odbcAccess.SetField ( 9, businessHoursSchedule.getTimeZone() );

		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Deletes by id alone; countTenantSchedulesRow has already confirmed the id belongs to the
	 * tenant before this runs.
	 */
	private static int deleteBusinessHoursSchedulesRow (
			ODBCAccess odbcAccess,
			BusinessHoursSchedule businessHoursSchedule )
	{
		String DELETE_STMT = "DELETE FROM businesshoursschedules WHERE id=?";

		odbcAccess.CreatePrepareStatement ( DELETE_STMT );

		// id
		odbcAccess.SetField ( 1, Long.valueOf ( businessHoursSchedule.getId() ) );

		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Builds the SET list from the fields that are not null, so null fields keep their stored
	 * values, unlike the insert, which writes NULL. scheduleType and timeZone are always written.
	 */
	private static int updateBusinessHoursSchedulesRow (
			ODBCAccess odbcAccess,
			BusinessHoursSchedule businessHoursSchedule )
	{
		StringBuilder UPDATE_STMT =
				new StringBuilder ( "UPDATE businesshoursschedules set scheduleType=?" );

		Integer dayOfWeek = businessHoursSchedule.getDayOfWeek ();
		if ( dayOfWeek != null )
		{
			UPDATE_STMT.append ( ", dayOfWeek=?" );
		}

		java.sql.Date fromDate = businessHoursSchedule.getFromDate ();
		if ( fromDate != null )
		{
			UPDATE_STMT.append ( ", fromDate=?" );
		}

		java.sql.Date toDate = businessHoursSchedule.getToDate ();
		if ( toDate != null )
		{
			UPDATE_STMT.append ( ", toDate=?" );
		}

		Time fromTime = businessHoursSchedule.getFromTime ();
		if ( fromTime != null )
		{
			UPDATE_STMT.append ( ", fromTime=?" );
		}

		Time toTime = businessHoursSchedule.getToTime ();
		if ( toTime != null )
		{
			UPDATE_STMT.append ( ", toTime=?" );
		}

		// id comes last in the statement, so it is also the last parameter bound.
		UPDATE_STMT.append ( ", timeZone=? WHERE id=?" );

		odbcAccess.CreatePrepareStatement ( UPDATE_STMT.toString () );

		// The index must advance in the same order the columns were appended. For example, with
		// only dayOfWeek and toTime set, the SQL is "set scheduleType=?, dayOfWeek=?, toTime=?,
		// timeZone=? WHERE id=?" and the binds run 1 scheduleType, 2 dayOfWeek, 3 toTime, 4
		// timeZone, 5 id.
		int index = 1;

		// scheduleType
		odbcAccess.SetField ( index++, businessHoursSchedule.getScheduleType () );

		if ( dayOfWeek != null )
		{
			// dayOfWeek
			odbcAccess.SetField ( index++, dayOfWeek.intValue () );
		}

		if ( fromDate != null )
		{
			// fromDate
			odbcAccess.SetField ( index++, fromDate.toString () );
		}

		if ( toDate != null )
		{
			// toDate
			odbcAccess.SetField ( index++, toDate.toString () );
		}

		if ( fromTime != null )
		{
			// fromTime
			odbcAccess.SetField ( index++, fromTime.toString () );
		}

		if ( toTime != null )
		{
			// toTime
			odbcAccess.SetField ( index++, toTime.toString () );
		}

		// timeZone
		odbcAccess.SetField ( index++, businessHoursSchedule.getTimeZone () );

		// id
		odbcAccess.SetField ( index++, Long.valueOf ( businessHoursSchedule.getId () ) );

		int result = odbcAccess.InsertUpdate ();

		return result;
	}

	/**
	 * Delete the BusinessHoursDetail in <code>tenantId</code> and <code> profileId</code>.
	 * The following three tables static attributes are handled for delete:
	 * <li>businesshoursmessages: tenantId, profileId.
	 * <li>businesshoursschedules: tenantId, profileId.
	 * <li>businesshourssettings: tenantId, profileId.
	 *
	 * @param tenantId - tenantId of the BusinessHoursDetail to be deleted
	 * @param profileId - profileId of the BusinessHoursDetail to be deleted. If -1, it is deemed as NULL in the database.
	 * @return the status of delete. On success, status is RESULT_SUCCESS else ERROR_DELETING_BUSINESS_HOUR_DETAILS.
	 */
	public static int delete (
			Long tenantId,
			Long profileId )
	{
		// The three tables share the same tenant and profile filter, built once here and bound
		// identically before each statement.
		StringBuilder DELETE_STMT_BHM =	new StringBuilder ( "DELETE FROM businesshoursmessages WHERE tenantId = ?" );
		StringBuilder DELETE_STMT_BHSC = new StringBuilder ( "DELETE FROM businesshoursschedules WHERE tenantId = ?" );
		StringBuilder DELETE_STMT_BHS =	new StringBuilder ( "DELETE FROM businesshourssettings WHERE tenantId = ?" );

		if ( profileId.longValue () == -1L )
		{
			DELETE_STMT_BHM.append ( " AND profileId IS NULL" );
			DELETE_STMT_BHSC.append ( " AND profileId IS NULL" );
			DELETE_STMT_BHS.append ( " AND profileId IS NULL" );
		}
		else
		{
			DELETE_STMT_BHM.append ( " AND profileId = ?" );
			DELETE_STMT_BHSC.append ( " AND profileId = ?" );
			DELETE_STMT_BHS.append ( " AND profileId = ?" );
		}

		// Stays the error code unless the finally block commits.
		int rc = JSONResponse.ERROR_DELETING_BUSINESS_HOUR_DETAILS;

		ODBCAccess odbcAccess = new ODBCAccess ();
		if ( odbcAccess.ConnectToContext ( RESTAPI.mODBCContext ) == false )
		{
			log.error ( "BusinessHourDetails::delete Error connecting to database" );
			// On a failed connection nothing is deleted and the error code is returned.
			return rc;
		}

		int status = -1;
		try
		{
			// Runs the three deletes as one transaction, so either all of them take effect or none
			// do when a step fails.
			odbcAccess.setAutoCommit ( false );

			// Delete at businesshoursschedules
			odbcAccess.CreatePrepareStatement ( DELETE_STMT_BHSC.toString() );
			odbcAccess.SetField ( 1, tenantId );
			if ( profileId.longValue () != -1L )
				odbcAccess.SetField ( 2, profileId );

			// Schedules are deleted first, then messages, then settings, and each later delete
			// runs only if the previous status was non-negative. Deleting zero rows still gives a
			// non-negative result, so deleting a profile with nothing stored succeeds.
			status = odbcAccess.InsertUpdate ();
			if ( status >= 0 )
			{
				// Delete at businesshoursmessages
				odbcAccess.CreatePrepareStatement ( DELETE_STMT_BHM.toString() );
				odbcAccess.SetField ( 1, tenantId );
				if ( profileId.longValue () != -1L )
					odbcAccess.SetField ( 2, profileId );

				status = odbcAccess.InsertUpdate ();
			}

			if ( status >= 0 )
			{
				// Delete at businesshourssettings
				odbcAccess.CreatePrepareStatement ( DELETE_STMT_BHS.toString() );
				odbcAccess.SetField ( 1, tenantId );
				if ( profileId.longValue () != -1L )
					odbcAccess.SetField ( 2, profileId );

				status = odbcAccess.InsertUpdate ();
			}

		}
		catch ( Exception e )
		{
			log.exception ( e, "EXCEPTION: BusinessHourDetails::delete" );
		}
		finally
		{
			// A negative result from any step rolls back all three deletes and leaves the error
			// code in place.
			if ( status >= 0 )
			{
				odbcAccess.commit();
				rc = JSONResponse.RESULT_SUCCESS;
			}
			else
			{
				odbcAccess.rollback ();
			}

			odbcAccess.setAutoCommit ( true );
			odbcAccess.Disconnect ();
		}

		return rc;
	}


}
