/*
 * Stores and reads medicine rows through the app's content provider, each row tied to a process
 * id. Reads go through listByProcess, which nextMedicine and countByProcess build on, or through
 * the single-row queryByProcess and the table-wide countAll. Writes go through save, which checks
 * for an existing id to choose between insert and update, through saveAll's bulk insert, and
 * through deleteAll. Read failures are logged and turned into empty, null or -1 results.
 * Exceptions from the insert, update, bulk insert or delete calls reach the caller.
 */
package com.lanlatra.galaxy.home.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.db.GalaxyContract;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class MedicineBean extends BaseMarker {
    public String title;
    public String description;

    /**
     * 该药物所属的流程
     */
    public int processId;

    /**
     * 药物的ID
     */
    public int id;

    /**
     * 查询流程下的所有药品
     */
    public static ArrayList<BaseMarker> listByProcess(Context context, int processId) {
        // Returns MedicineBean instances typed as BaseMarker, one per row with this process id. On
        // any exception the rows read so far are returned, and the list is never null.
        String selection = "med_process_id = " + processId;
        String orderBy = null;

        Cursor cursor = null;
        ArrayList<BaseMarker> medicationList = new ArrayList<>();

        try {
            // orderBy stays null, so rows come in the provider's default order, and that order
            // decides what nextMedicine treats as next.
            cursor = context.getContentResolver().query(GalaxyContract.Medicine.CONTENT_URI, null, selection, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MedicineBean bean = new MedicineBean();
                    String title = cursor.getString(cursor.getColumnIndex("med_medicine_title"));
                    String description = cursor.getString(cursor.getColumnIndex("med_medicine_des"));
                    int medicineId = cursor.getInt(cursor.getColumnIndex("med_medicine_id"));

                    MedicineBean medication = new MedicineBean();
                    medication.title = title;
                    medication.description = description;
                    medication.processId = processId;
                    medication.id = medicineId;

                    medicationList.add(medication);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogUtil.error("bean", "query medicine list error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return medicationList;
    }

    public static void deleteAll(Context context) {
        // Passes no selection, so the provider is asked to delete every medicine row; exceptions
        // are not caught.
        context.getContentResolver().delete(GalaxyContract.Medicine.CONTENT_URI, null, null);
    }

    /**
     * 获取下一个药品信息
     *
     * @param context   context
     * @param processId 流程ID
     * @param currentId 当前药品ID
     * @return 当服药目录查询不到时，返回null
     */
    public static MedicineBean nextMedicine(Context context, int processId, int currentId) {
        // Finds the position whose id equals currentId in the process's list and returns the entry
        // after it, wrapping to the start. For ids [5, 8, 9], currentId 8 gives 9 and currentId 9
        // wraps to 5. An unknown currentId leaves currentIndex at -1, so the first entry, 5, is
        // returned. An empty list returns null.
        ArrayList<BaseMarker> array = listByProcess(context, processId);

        int nextIndex = -1;
        if (array != null && !array.isEmpty()) {
            int currentIndex = -1;

            for (BaseMarker marker : array) {
                MedicineBean medicineBean = (MedicineBean) marker;
                currentIndex = medicineBean != null && medicineBean.id == currentId ? array.indexOf(marker) : currentIndex;
            }

            nextIndex = currentIndex + 1;
            nextIndex = nextIndex < array.size() ? nextIndex : 0;
        }

        return nextIndex != -1 ? (MedicineBean) array.get(nextIndex) : null;
    }

    public static int countByProcess(Context context, int processId) {
        // Counts by loading the whole list for the process, so a failed query reports 0, not the
        // -1 that countAll uses.
        ArrayList<BaseMarker> array = MedicineBean.listByProcess(context, processId);

        return array != null ? array.size() : -1;
    }

    public static int countAll(Context context) {
        Cursor cursor = null;
        int number = -1;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.Medicine.CONTENT_URI, null, null, null, null);

            // getCount gives the row total without reading any rows. The result stays -1 when the
            // cursor is null or the query throws.
            number = cursor != null ? cursor.getCount() : -1;

        } catch (Exception e) {
            LogUtil.error("bean", "load medicine data error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return number;
    }

    /**
     * Returns only the first row matching processId in the provider's order, or null when nothing
     * matches or the query fails.
     */
    public static MedicineBean queryByProcess(Context context, int processId) {
        MedicineBean medicine = null;

        String title;
        String description;
        int medicineId;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(GalaxyContract.Medicine.CONTENT_URI, null, "med_process_id = " + processId, null, null);

            LogUtil.debug("bean", "MedicineListItemBean >> query : " + cursor.getCount() + " ; processId : " + processId);

            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex("med_medicine_title"));
                description = cursor.getString(cursor.getColumnIndex("med_medicine_des"));
                medicineId = cursor.getInt(cursor.getColumnIndex("med_medicine_id"));

                medicine = new MedicineBean();
                medicine.title = title;
                medicine.description = description;
                medicine.processId = processId;
                medicine.id = medicineId;
            }

        } catch (Exception e) {
            LogUtil.debug("bean", "query medicine error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return medicine;
    }

    /**
     * 保存药品信息，有则覆盖
     */
    public void save(Context context) {
        // Upserts by id, using the count of existing rows with this id to pick the action. A count
        // of -1 (the query threw or returned no cursor) or 0 inserts a new row. Any positive count
        // updates every row with this id to the current field values.
        Cursor cursor = null;
        int count = -1;
        try {
            cursor = context.getContentResolver().query(GalaxyContract.Medicine.CONTENT_URI, null, "med_medicine_id = " + id, null, null);

            count = cursor != null ? cursor.getCount() : -1;
        } catch (Exception e) {
            Log.d("bean", "save medicine error.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LogUtil.debug("bean", "MedicineListItemBean >> save : " + title + " ; processId : " + processId);

        if (count == -1 || count == 0) {
            ContentValues values = new ContentValues();
            values.put("med_medicine_id", id);
            values.put("med_medicine_title", title);
            values.put("med_medicine_des", description);
            values.put("med_process_id", processId);

            context.getContentResolver().insert(GalaxyContract.Medicine.CONTENT_URI, values);

        } else {
            ContentValues values = new ContentValues();
            values.put("med_medicine_id", id);
            values.put("med_medicine_title", title);
            values.put("med_medicine_des", description);
            values.put("med_process_id", processId);

            context.getContentResolver().update(GalaxyContract.Medicine.CONTENT_URI, values, "med_medicine_id = " + id, null);
        }
    }


    /**
     * Inserts every bean in one bulkInsert call. Unlike save, it does not check for existing ids,
     * so how repeated ids are handled is up to the provider. A null or empty list makes no call.
     */
    public static void saveAll(Context context, ArrayList<MedicineBean> medications) {
        ArrayList<ContentValues> valuesList = new ArrayList<>();

        if (medications != null && !medications.isEmpty()) {
            for (MedicineBean medicineBean : medications) {
                ContentValues values = new ContentValues();
                values.put("med_medicine_id", medicineBean.id);
                values.put("med_medicine_title", medicineBean.title);
                values.put("med_medicine_des", medicineBean.description);
                values.put("med_process_id", medicineBean.processId);

                valuesList.add(values);
            }

            context.getContentResolver().bulkInsert(GalaxyContract.Medicine.CONTENT_URI, valuesList.toArray(new ContentValues[]{}));
        }
    }
}
