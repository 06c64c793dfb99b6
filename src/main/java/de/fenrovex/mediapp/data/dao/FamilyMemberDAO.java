/*
 * Stores family members in ba_family_member and links each to one medical-data and one
 * contract-data record through MedicalDataDAO and ContractDataDAO, using the member's row id as
 * their parent id. Insert writes the member row first, then sets that id on both records and
 * inserts them; read and readAll fetch the row and then attach both records by the member's id;
 * delete removes both records before the member row. The two flags are stored as text through
 * String.valueOf and read back with Boolean.parseBoolean.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**	Diese Klasse ist für den Zugriff auf ba_family_member zuständig.
 *
 */
public class FamilyMemberDAO extends AbstractDAO<FamilyMember>
{
	
	public static final String	TABLENAME			= "ba_family_member";
	private static final String	CONTACT_DATA_ID_KEY	= "contactDataId";
	private static final String	NAME_KEY			= "name";
	private static final String	ADDRESS_KEY			= "address";
	private static final String	SEX_KEY				= "sex";
	private static final String	DATE_OF_BIRTH_KEY	= "dateOfBirth";
	/**
	 * Holds the text "true" or "false"; Boolean.parseBoolean turns anything other than a
	 * case-insensitive "true" back into false.
	 */
	private static final String	IS_OWNER_KEY		= "isOwner";
	private static final String	HAS_RECOMMENDED_PRECAUTIONS		= "hasRecommendedPrecautions";
	private static final String AGE_KEY	= "age";

	
	/**
	 * Every text column is not null, so a member with a null contact id, name, address, sex or
	 * date of birth makes the insert return -1.
	 */
	private static final String	CREATE_TABLE		= "CREATE table "
											+ TABLENAME
											+ "(_id integer primary key autoincrement, parent_id integer, "
											+ CONTACT_DATA_ID_KEY + " text not null, "
											+ NAME_KEY + " text not null, "
											+ ADDRESS_KEY + " text not null, "
											+ SEX_KEY + " text not null, "
											+ DATE_OF_BIRTH_KEY + " text not null, "
											+ IS_OWNER_KEY + " text not null, "
											+ HAS_RECOMMENDED_PRECAUTIONS + " text not null, "
											+ AGE_KEY+" integer"
											+ ");";

	/**
	 * Has no filter, so readAll returns every member in the table.
	 */
	public static final String	FAMILY_MEMBER_READ_ALL_QUERY	= "SELECT * FROM " + TABLENAME;
	
	private final MedicalDataDAO medicalDataDAO;

	private final ContractDataDAO contractDataDAO;
	
	public FamilyMemberDAO(DatabaseAdapter adapter)
	{
		super(adapter);

		// Both sub-DAOs share this adapter and database.
		this.medicalDataDAO = new MedicalDataDAO(adapter);
		this.contractDataDAO = new ContractDataDAO(adapter);
	}
	
	@Override
	public void createTable(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(this.getClass(), CREATE_TABLE);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean insert(FamilyMember familyMember)
	{
		ContentValues cvs = new ContentValues(5);
		cvs.put(CONTACT_DATA_ID_KEY, familyMember.getContactId());
		cvs.put(NAME_KEY, familyMember.getName());
		cvs.put(ADDRESS_KEY, familyMember.getAddress());
		cvs.put(SEX_KEY, familyMember.getSex());
		cvs.put(DATE_OF_BIRTH_KEY, familyMember.getDateOfBirth());
		cvs.put(IS_OWNER_KEY, String.valueOf(familyMember.isOwner()));
		cvs.put(HAS_RECOMMENDED_PRECAUTIONS, String.valueOf(familyMember.hasRecommendedPrecautions()));
		// Age is put as a string, such as "42", and read back with getInt; the integer column
		// affinity stores a numeric string as the number 42.
		cvs.put(AGE_KEY, String.valueOf(familyMember.getAge()));
		long id = adapter.getDatabase().insert(FamilyMemberDAO.TABLENAME, null, cvs);
		// The sub-records are written only when the member row got a real id, so they never
		// receive -1 as parent id.
		boolean res = id != -1;

		if(res)
		{
			familyMember.setID(id);
			// Parent ids are set before the sub-inserts because both records are linked to the
			// member through them; getMedicaldata and getContractdata must return non-null objects
			// here.
			familyMember.getMedicaldata().setParentId(familyMember.getID());
			familyMember.getContractdata().setParentId(familyMember.getID());

			res &= medicalDataDAO.insert(familyMember.getMedicaldata());

			res &= contractDataDAO.insert(familyMember.getContractdata());
		}
		return res;

	}
	
	@Override
	public FamilyMember read(long id)
	{
		// The cursor is closed before the sub-reads, so this method holds at most one open cursor
		// at a time.
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByIdQuery(TABLENAME), getStringArray(id));
		FamilyMember familyMember = null;
		try
		{
			if (cursor.moveToFirst())
			{
				familyMember = instanceFromCursorLine(cursor);
			}
		}
		finally
		{
			closeQuietly(cursor);
		}
		if (familyMember != null)
		{
			// Both records are looked up by the member's id, matching the parent id set during
			// insert.
			familyMember.setMedicaldata(medicalDataDAO.read(familyMember.getID()));
			familyMember.setContractdata(contractDataDAO.read(familyMember.getID()));
		}
		return familyMember;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean update(FamilyMember familyMember)
	{
		// Only the member's own columns are written here; medical and contract data are not passed
		// to their DAOs.
		ContentValues cvs = new ContentValues();
		cvs.put(CONTACT_DATA_ID_KEY, familyMember.getContactId());
		cvs.put(NAME_KEY, familyMember.getName());
		cvs.put(ADDRESS_KEY, familyMember.getAddress());
		cvs.put(SEX_KEY, familyMember.getSex());
		cvs.put(DATE_OF_BIRTH_KEY, familyMember.getDateOfBirth());
		cvs.put(IS_OWNER_KEY, String.valueOf(familyMember.isOwner()));
		cvs.put(HAS_RECOMMENDED_PRECAUTIONS, String.valueOf(familyMember.hasRecommendedPrecautions()));
		cvs.put(AGE_KEY, String.valueOf(familyMember.getAge()));
		return adapter.getDatabase().update(TABLENAME,
				cvs, WHERE_CLAUSE, getStringArray(familyMember.getID())) != -1;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean delete(FamilyMember familyMember)
	{
		boolean result = true;
		// The sub-records are deleted through the objects held on the member, so it must carry
		// them, as read and readAll attach them.
		result &= medicalDataDAO.delete(familyMember.getMedicaldata());
		result &= contractDataDAO.delete(familyMember.getContractdata());
		result &= adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(familyMember.getID())) != -1;
		return result;	
	}
	
	public List<FamilyMember> readAll()
	{
		List<FamilyMember> result = null;
		// While the adapter is closed, null is returned rather than an empty list, so callers must
		// check for null.
		if (adapter.isOpen())
		{
			Cursor cursor = adapter.getDatabase().rawQuery(FAMILY_MEMBER_READ_ALL_QUERY, null);
			result = new ArrayList<FamilyMember>();
			while (cursor.moveToNext())
			{
				FamilyMember familyMember = instanceFromCursorLine(cursor);

				// Two extra queries per member row, one for each linked record.
				familyMember.setMedicaldata(medicalDataDAO.read(familyMember.getID()));
				familyMember.setContractdata(contractDataDAO.read(familyMember.getID()));

				result.add(familyMember);
			}
			closeQuietly(cursor);
		}
		return result;
	}

	private FamilyMember instanceFromCursorLine(Cursor cursor)
	{
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		String contactDataId = cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_DATA_ID_KEY));
		String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_KEY));
		String address = cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS_KEY));
		String sex = cursor.getString(cursor.getColumnIndexOrThrow(SEX_KEY));
		String dateOfBirth = cursor.getString(cursor.getColumnIndexOrThrow(DATE_OF_BIRTH_KEY));
		boolean isOwner = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(IS_OWNER_KEY)));
		boolean hasRecommendedPrecautions = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(HAS_RECOMMENDED_PRECAUTIONS)));
		// Read with getInt to match the integer column, although it was written as a string.
		int age = cursor.getInt(cursor.getColumnIndexOrThrow(AGE_KEY));
		return new FamilyMember(contactDataId, name, address, sex, dateOfBirth, isOwner,
				hasRecommendedPrecautions, age, id);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}
	
}
