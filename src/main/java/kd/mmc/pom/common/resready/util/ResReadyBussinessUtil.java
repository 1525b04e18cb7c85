/*
 * Prepares resource-readiness check results for work orders. It filters result rows, flattens a
 * work-card task record into a map and reads typed values back out of such maps. It also loads the
 * readiness plan set in the "pom" app parameters for an org and ranks ready statuses by level.
 * Finally, it resolves which entity a field path points to and fills resource numbers and names
 * into rows. getLeveMap chains getResReadyPlan, getPomSystemParam, getAppParam,
 * getSysParamResReadyPlan and getLeveLRelationMap, and its level map feeds getLevelToStatus. All
 * methods are static and share no mutable state.
 */
package kd.mmc.pom.common.resready.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 工单开工检查结果工具类
 */
public class ResReadyBussinessUtil {

    /**
     * Matches one or more ASCII digits only, so "-3", "4.0" and " 7" all fail; getLongToMapValue
     * uses it to accept numeric strings.
     */
    private static final String DIGITS_PATTERN = "^[0-9][0-9]*$";
    /**
     * Key under which the app parameter map holds the readiness plan, read by
     * getSysParamResReadyPlan.
     */
    private static final String RESREADYPLAN = "resreadyplan";
    /**
     * Entity name used to reload the full readiness plan by primary key.
     */
    private static final String FMM_READYPLAN = "fmm_readyplan";

    /**
     * 过滤检查结果中未查到的单据
     *
     * @param resModelData resModelData
     * @param excludeResType 不排除资源类型
     * @return List<Map < String, Object>>
    */
    public static List<Map<String, Object>> excludeNullCheckBill(List<Map<String, Object>> resModelData, String excludeResType) {
        // A null list gives null rather than an empty list, so callers must check before
        // iterating.
        if (resModelData == null) {
            return null;
        }
        // Kept rows stay in input order; null maps and rows without "restype" are dropped before
        // any type test.
        List<Map<String, Object>> resultList = new ArrayList<>(resModelData.size());
        for (Map<String, Object> dataMap : resModelData) {
            if (dataMap == null) {
                continue;
            }
            Object restype = dataMap.get("restype");
            if (restype == null) {
                continue;
            }
            String restypeStr = restype.toString();
            // Rows of the excluded type are kept even without a check bill; all other rows need a
            // non-empty "checkebill". A null excludeResType keeps no row by type, since restype is
            // non-null here.
            if (StringUtils.equals(restypeStr, excludeResType)) {
                resultList.add(dataMap);
                continue;
            }
            Object checkBill = dataMap.get("checkebill");
            // A row with "checkebill" set to "" counts as missing and is dropped like a null one.
            if (checkBill == null || StringUtils.isEmpty(checkBill.toString())) {
                continue;
            }
            resultList.add(dataMap);
        }
        return resultList;
    }

    /**
     * set CheckBillInfoMap
     *
     * @param value value
     * @return Map<String, Object>
    */
    public static Map<String, Object> setCheckBillInfoMap(DynamicObject value) {
        // A null record yields this empty map, never null, so later getters fall back to their
        // defaults.
        Map<String, Object> taskMap = new HashMap<>(4);
        if (value == null) {
            return taskMap;
        }

        // 任务主键
        Long projectTaskID = value.getLong("treeentryentity.multprojecttask.fbasedataid_id");

        // 任务编码
        String taskNumber = value.getString("treeentryentity.multprojecttask.fbasedataid.number");

        // 任务名称
        String taskName = value.getString("treeentryentity.multprojecttask.fbasedataid.name");

        // 工作卡主键
        String workCardID = value.getString("treeentryentity.workcard.id");

        // 工作卡名称
        String workCardName = value.getString("treeentryentity.workcard.name");

        // 区域
        String area = value.getString("treeentryentity.area");

        // ATA章节
        String ataid = value.getString("treeentryentity.ataid");

        // 功能位置
        String zone = value.getString("treeentryentity.zone");

        // 执行条件
        String execondition = value.getString("treeentryentity.execondition");

        // 重要/关键工作支持
        String majorflag = value.getString("treeentryentity.workcard.majorflag");

        // 备注
        String remark = value.getString("remark");

        // Keys are renamed on the way out: the zone value goes under "functionlocation" and the
        // ATA id under "atachapterno".
        taskMap.put("id", projectTaskID);
        taskMap.put("tasknumber", taskNumber);
        taskMap.put("taskname", taskName);
        taskMap.put("workcardid", workCardID);
        taskMap.put("workcardname", workCardName);
        taskMap.put("area", area);
        taskMap.put("functionlocation", zone);
        taskMap.put("atachapterno", ataid);
        taskMap.put("remark", remark);
        taskMap.put("execondition", execondition);
        // Only the exact string "false" gives "0"; null, "true" or any other text gives "1".
        if (StringUtils.equals(majorflag, "false")) {
            taskMap.put("majorflag", "0");
        } else {
            taskMap.put("majorflag", "1");
        }
        return taskMap;
    }

    /**
     * getLongToMapValue
     *
     * @param checkBillInfoMap checkBillInfoMap
     * @param fieldName fieldName
     * @return long
    */
    public static long getLongToMapValue(Map<String, Object> checkBillInfoMap, String fieldName) {
        // Returns 0 when the map is null, the key is absent or the value is not a plain digit
        // string.
        long value = 0L;
        if (checkBillInfoMap == null) {
            return value;
        }
        Object fieldValue = checkBillInfoMap.get(fieldName);
        // Long values skip the pattern check; other types are tested through String.valueOf, so
        // the String "42" gives 42 and Integer 5 gives 5, while "-3" gives 0.
        if (!(fieldValue instanceof Long)) {
            if (fieldValue == null || !Pattern.matches(DIGITS_PATTERN, String.valueOf(fieldValue))) {
                return value;
            }
        }
        // A digit string too long for a long passes the pattern, but parseLong then throws
        // NumberFormatException.
        value = Long.parseLong(fieldValue.toString());
        return value;
    }

    /**
     * getStringToMapValue
     *
     * @param checkBillInfoMap checkBillInfoMap
     * @param fieldName fieldName
     * @return String
    */
    public static String getStringToMapValue(Map<String, Object> checkBillInfoMap, String fieldName) {
        String value = "";
        if (checkBillInfoMap == null) {
            return value;
        }
        Object fieldValue = checkBillInfoMap.get(fieldName);
        // Only real String values are returned, so a Long 5 comes back as "" rather than "5"; null
        // and missing keys also give "".
        if (!(fieldValue instanceof String)) {
            return value;
        }
        value = fieldValue.toString();
        return value;
    }

    /**
     * getResReadyPlan
     *
     * @param orgId orgId
     * @return DynamicObject
    */
    public static DynamicObject getResReadyPlan(Long orgId) {
        // orgId is unboxed into getPomSystemParam's long parameter, so a null orgId throws
        // NullPointerException.
        Map<String, Object> pomSystemParam = getPomSystemParam(orgId);
        return getSysParamResReadyPlan(pomSystemParam);
    }

    /**
     * getPomSystemParam
     *
     * @param orgId orgId
     * @return Map<String, Object>
    */
    public static Map<String, Object> getPomSystemParam(long orgId) {
        // Looks up the business app numbered "pom" from cache; its id and org function become the
        // app id and view type for the parameter lookup.
        DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", "id,orgfunc",
                new QFilter[]{new QFilter("number", "=", "pom")});
        String appId = bizApp.getString("id");
        String viewType = bizApp.getString("orgfunc");
        // Book id 0 is passed, so the parameters are read at org level without an accounting book.
        return getAppParam(appId, viewType, orgId, 0L);
    }

    /**
     * getAppParam
     *
     * @param appId appId
     * @param viewType viewType
     * @param orgId orgId
     * @param bookId bookId
     * @return Map<String, Object>
    */
    public static Map<String, Object> getAppParam(String appId, String viewType, long orgId, long bookId) {
        AppParam appParam = new AppParam();
        appParam.setAppId(appId);
        appParam.setViewType(viewType);
        appParam.setOrgId(orgId);
        appParam.setActBookId(bookId);
        // Loads the app's parameter map from the cache for the given app, view type, org and book.
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
    }

    /**
     * getSysParamResReadyPlan
     *
     * @param pomSystemParam pomSystemParam
     * @return DynamicObject
    */
    public static DynamicObject getSysParamResReadyPlan(Map<String, Object> pomSystemParam) {
        if (pomSystemParam == null) {
            return null;
        }
        Object resReadyPlanObj = pomSystemParam.get(RESREADYPLAN);
        Long resReadyPlanPK = 0L;
        DynamicObject resReadyPlanDO = null;
        // The plan parameter may hold a Map carrying "id" or a DynamicObject. Either way the plan
        // is reloaded by primary key so the result carries all its fields, such as "readylevel".
        if (resReadyPlanObj instanceof Map) {
            Map resReadyPlanMap = (Map) resReadyPlanObj;
            // A map without "id" gives the string "null", and parseLong throws
            // NumberFormatException.
            resReadyPlanPK = Long.parseLong(String.valueOf(resReadyPlanMap.get("id")));
            resReadyPlanDO = BusinessDataServiceHelper.loadSingle(resReadyPlanPK, FMM_READYPLAN);
        } else if (resReadyPlanObj instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) resReadyPlanObj;
            Object pkValue = obj.getPkValue();
            resReadyPlanDO = BusinessDataServiceHelper.loadSingle(pkValue, FMM_READYPLAN);
        }
        // Stays null when the key is absent or holds any other type.
        return resReadyPlanDO;
    }

    /**
     * getLeveLRelationMap
     *
     * @param readylevelDO readylevelDO
     * @return Map<String, Integer>
    */
    public static Map<String, Integer> getLeveLRelationMap(DynamicObject readylevelDO) {
        Map<String, Integer> levelMap = new HashMap<>(4);
        // 就绪状态等级单
        DynamicObjectCollection entryentity = null;
        if (readylevelDO != null) {
            entryentity = readylevelDO.getDynamicObjectCollection("entryentity");
        }
        if (entryentity == null) {
            return levelMap;
        }
        // Maps each status code to its level; if a status appears twice, the later row's level
        // overwrites the earlier one.
        for (DynamicObject entityDO : entryentity) {
            String readystatus = entityDO.getString("entryreadystatus");
            int level = entityDO.getInt("entrylevel");
            levelMap.put(readystatus, level);
        }
        return levelMap;
    }

    /**
     * getLevelToStatus
     *
     * @param finalStatus finalStatus
     * @param processStatus processStatus
     * @param levelMap levelMap
     * @return String
    */
    public static String getLevelToStatus(String finalStatus, String processStatus, Map<String, Integer> levelMap) {
        // 若状态等级单为空，则每个任务就绪状态与状态等级单中等级最高的状态一致，即以执行结果为准。
        if (levelMap == null) {
            // With no map the process status is returned unchecked, so it may fall outside A–D; an
            // empty map is not null and takes the ranking path below.
            return processStatus;
        }
        // 当前检测结果状态等级
        Integer preLevel;
        // "D" always ranks 0 whatever the map says, while a status missing from the map ranks -1.
        if (StringUtils.equals("D", finalStatus)) {
            preLevel = 0;
        } else {
            preLevel = levelMap.get(finalStatus) == null ? -1 : levelMap.get(finalStatus);
        }
        // 下一个检测结果状态等级
        Integer curLevel;
        if (StringUtils.equals("D", processStatus)) {
            curLevel = 0;
        } else {
            curLevel = levelMap.get(processStatus) == null ? -1 : levelMap.get(processStatus);
        }
        String status = "";
        // The higher level wins, and a tie goes to processStatus. With levels A=3, B=2, C=1, final
        // "B" (2) against process "C" (1) keeps "B"; final "C" against process "D" (0) also keeps
        // "C".
        if (curLevel >= preLevel) {
            // 下个结果（processStatus）比当前（finalStatus）状态等级优先，按优先级高的
            status = processStatus;
        } else {
            status = finalStatus;
        }
        // Any chosen status other than A, B, C or D, including "", is replaced by "A".
        switch (status) {
            case "A":
            case "B":
            case "C":
            case "D":
                break;
            default:
                return "A";
        }
        return status;
    }

    /**
     * getLeveMap
     *
     * @param orgId orgId
     * @return Map<String, Integer>
    */
    public static Map<String, Integer> getLeveMap(Long orgId) {
        // Returns an empty map, never null, when no plan is configured; getLeveLRelationMap also
        // returns non-null, so getLevelToStatus's null branch is not reached through this method.
        Map<String, Integer> levelMap = new HashMap<>(4);
        DynamicObject resReadyPlan = getResReadyPlan(orgId);
        if (resReadyPlan == null) {
            return levelMap;
        }

        // The plan's "readylevel" base data holds the status-to-level entries; a null value is
        // handled by getLeveLRelationMap.
        DynamicObject levelDO = resReadyPlan.getDynamicObject("readylevel");
        levelMap = getLeveLRelationMap(levelDO);
        return levelMap;
    }

    /**
     * getMetaFlagFromEntityType
     *
     * @param srcType srcType
     * @param formulaStr formulaStr
     * @return String
    */
    public static String getMetaFlagFromEntityType(MainEntityType srcType, String formulaStr) {
        if (srcType == null || StringUtils.isEmpty(formulaStr)) {
            return "";
        }
        // Trims the input so a padded key still matches a property name.
        formulaStr = formulaStr.trim();

        // 先验证formulaStr是否为主表字段
        DataEntityPropertyCollection properties = srcType.getProperties();
        // A header field resolves only when it is base data: the result is the name of the entity
        // type that owns its display property. Any other header field type gives "".
        if (properties.containsKey(formulaStr)) {
            String headField = "";
            if (properties.get(formulaStr) instanceof BasedataProp) {
                BasedataProp baseDataProp = (BasedataProp) properties.get(formulaStr);
                IDataEntityProperty dispProp = baseDataProp.getDispProp();
                if (dispProp == null) {
                    return headField;
                }
                IDataEntityType parent = dispProp.getParent();
                if (parent == null) {
                    return headField;
                }
                headField = parent.getName();
            }
            return headField;
        }

        // 当前属性集合
        DataEntityPropertyCollection metaProps = properties;
        String entryField = "";
        // A dotted path such as "treeentryentity.workcard" is walked segment by segment. Entry
        // properties move the lookup into the entry row's properties, and the first base data
        // property found returns its display property's owner name.
        String[] formulaStrs = formulaStr.split("\\.");

        for (int i = 0; i < formulaStrs.length; i++) {
            // Empty segments and names missing at the current level are skipped rather than ending
            // the walk.
            if (StringUtils.isEmpty(formulaStrs[i]) || !metaProps.containsKey(formulaStrs[i])) {
                continue;
            }
            if (metaProps.get(formulaStrs[i]) instanceof EntryProp) {
                EntryProp propertyType = (EntryProp) metaProps.get(formulaStrs[i]);
                if (propertyType == null) {
                    return entryField;
                }
                metaProps = propertyType.getDynamicCollectionItemPropertyType().getProperties();
                continue;
            }
            if (metaProps.get(formulaStrs[i]) instanceof BasedataProp) {
                BasedataProp baseDataProp = (BasedataProp) metaProps.get(formulaStrs[i]);
                IDataEntityProperty dispProp = baseDataProp.getDispProp();
                if (dispProp == null) {
                    return entryField;
                }
                IDataEntityType parent = dispProp.getParent();
                if (parent == null) {
                    return entryField;
                }
                entryField = parent.getName();
                return  entryField;
            }

        }

        // Stays "" when no segment resolves to base data.
        return entryField;
    }

    /**
     * writeResourceInfo
     *
     * @param metaFlag metaFlag
     * @param field field
     * @param dataList dataList
    */
    public static void writeResourceInfo(String metaFlag, String field, List<Map<String, Object>> dataList) {
        // metaFlag must be a queryable entity name, such as one returned by
        // getMetaFlagFromEntityType; an empty flag or list writes nothing.
        if (StringUtils.isEmpty(metaFlag) || dataList == null || dataList.isEmpty()) {
            return;
        }

        List<Long> pkList = new ArrayList<>(64);
        List<String> numberList = new ArrayList<>(64);

        // 依据数据ID分组
        Map<Long, List<Map<String, Object>>> pkRelationMap = new HashMap<>(dataList.size());

        // 依据数据编码分组
        Map<String, List<Map<String, Object>>> numberRelationMap = new HashMap<>(dataList.size());

        // A Long in the field is treated as a primary key and a String as a number. Any other
        // type, such as Integer, leaves the row unfilled, and rows sharing a key or number are
        // grouped together.
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataMap = dataList.get(i);
            Object resource = dataMap.get(field);
            if (resource instanceof Long) {
                long pkID = (Long) resource;
                pkList.add(pkID);
                List<Map<String, Object>> defaultList = pkRelationMap.getOrDefault(pkID, new ArrayList<>());
                defaultList.add(dataMap);
                pkRelationMap.put(pkID, defaultList);
            }
            if (resource instanceof String) {
                numberList.add(resource.toString());
                List<Map<String, Object>> defaultList = numberRelationMap.getOrDefault(resource.toString(),
                        new ArrayList<>());
                defaultList.add(dataMap);
                numberRelationMap.put(resource.toString(), defaultList);
            }
        }

        // 初始化查询条件
        QFilter filter = null;
        // Both lists are always non-null, so the filter is always "id in pkList" OR "number in
        // numberList", even when one list is empty.
        if (pkList != null) {
            filter = new QFilter("id", "in", pkList);
        }
        if (numberList != null) {
            if (filter == null) {
                filter = new QFilter("number", "in", numberList);
            } else {
                filter.or(new QFilter("number", "in", numberList));
            }
        }

        // Only id, number and name are fetched; when nothing matches, the rows are left without
        // resource fields.
        DynamicObjectCollection metaDataDOC = QueryServiceHelper.query(metaFlag, "id,number,name",
                new QFilter[]{filter});
        if (metaDataDOC == null || metaDataDOC.isEmpty()) {
            return;
        }

        for (DynamicObject metaDataDO : metaDataDOC) {
            Long pkid = metaDataDO.getLong("id");
            String number = metaDataDO.getString("number");
            String name = metaDataDO.getString("name");
            // Every data map sharing that id gets the same resourcenumber and resourcename; the
            // row is then matched by number too, for data maps that name the same record by number.
            if (pkRelationMap != null && pkRelationMap.containsKey(pkid)) {
                List<Map<String, Object>> pkDataMapList = pkRelationMap.getOrDefault(pkid, new ArrayList<>());
                for (int i = 0; i < pkDataMapList.size(); i++) {
                    Map<String, Object> pkDataMap = pkDataMapList.get(i);
                    if (pkDataMap != null) {
                        pkDataMap.put("resourcenumber", number);
                        pkDataMap.put("resourcename", name);
                    }
                }
            }

            // Rows keyed by number are filled even when the same record was already matched by id,
            // so both groups receive identical values.
            List<Map<String, Object>> numberDataMapList = numberRelationMap.getOrDefault(number, new ArrayList<>());
            for (int i = 0; i < numberDataMapList.size(); i++) {
                Map<String, Object> numberDataMap = numberDataMapList.get(i);
                if (numberDataMap != null) {
                    numberDataMap.put("resourcenumber", number);
                    numberDataMap.put("resourcename", name);
                }
            }
        }
    }

}
