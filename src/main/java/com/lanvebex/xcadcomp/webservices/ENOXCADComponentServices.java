/*
 * Exposes REST endpoints that report and request synchronization between X-CAD components and
 * their product structure, and that look up display properties and type labels for a client. Each
 * endpoint parses its JSON body, builds a database context for the caller with initializeContext,
 * and returns either a JSON payload with status 200 or an error JSON built by ENOXCADUtil with a
 * server-error status. getSynchroStatus and getXCADProperties also open an ENOX context with a
 * transaction and close it in their finally blocks. The sync status strings that getSynchroStatus
 * writes ("Sync", "Unsync", "NA", "JobRunning", "JobFail") are the values requestXCADSync later
 * reads back from the client to decide which nodes get a new "Synchro" job.
 */
package com.lanvebex.xcadcomp.webservices;

import com.lanvebex.SNResourceServices.SNResourceServices;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.xcad.jobs.ENOXCADJob;
import com.lanvebex.xcad.jobs.ENOXCADJobs;
import com.lanvebex.xcad.util.ENOXCADUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST resource rooted at /services. No per-request data is kept in fields; each call builds its
 * own contexts and maps, and only the logger and constants are shared.
 */
@Path("/services")
public class ENOXCADComponentServices extends RestService {


	/** The Logger. */
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	/**
	 * A CADMaster equal to CATIAV5 (exact case) is the only origin for which getSynchroStatus
	 * checks jobs and for which requestXCADSync accepts an empty status. A CADMaster equal to
	 * 3DEXPERIENCE (any case) makes getSynchroStatus report "NA".
	 */
	private static final String CADORIGIN_CATIAV5 = "CATIAV5";
	private static final String CADORIGIN_3DEXP = "3DEXPERIENCE";

	/** CONST :: Application Internal Name */
	public static final String UCAD_APP_NAME = "Unified X-CAD Design Management";

	/** This Defines JOB Type Name */
	private static final String JOBTYPE_XCADSYNC = "Synchro";

	/** This Defines JOB Status :: Submitted */
	private static final String ATTRVAL_ENOXCADJOBSTATUS_SUBMITTED = "Submitted";

	/** This Defines JOB Status :: Running */
	private static final String ATTRVAL_ENOXCADJOBSTATUS_RUNNING = "Running";

	/** This Defines JOB Status :: Failed */
	private static final String ATTRVAL_ENOXCADJOBSTATUS_FAILED = "Failed";


	/** This Defines Sync Status :: Sync */
	private static final String XCADSYNCSTATUS_SYNC = "Sync";

	/** This Defines Sync Status :: Unsynced */
	private static final String XCADSYNCSTATUS_NOTSYNC = "Unsync";

	/** This Defines Sync Status :: Job Running */
	private static final String XCADSYNCSTATUS_JOBRUNNING = "JobRunning";

	/** This Defines Sync Status :: Job Failed */
	private static final String XCADSYNCSTATUS_JOBFAIL = "JobFail";

	/**
	 * Initializes XCAD Context
	 * @param parRequest
	 * @return
	 * @throws Exception
	 */
	private Context initializeContext(HttpServletRequest parRequest) throws Exception {

		// Stays null until authentication succeeds; callers never see a null return because any
		// failure is rethrown.
		Context lContext = null;

		try {
			lContext = getAuthenticatedContext(parRequest, true);
			// The request's locale is stored on the context here, and getnls later reads it back
			// through lContext.getLocale() for its label lookups.
			lContext.setLocale(new ENOXCADUtil().getLocale(parRequest));
		} catch (Exception e) {
			// The error is logged and then rethrown, so the calling endpoint's own catch turns it
			// into an error JSON with a server-error status.
			this._log.error("XCAD Init Context Error:: ", e);
			e.printStackTrace();
			throw e;

		}

		return lContext;
	}
	
	/**
	 * This Method Returns ENOXCADComponents IENOXObject Ids
	 * 
	 * @param ienoxcontext
	 * @param nodes
	 * @return
	 * @throws Exception
	 */
	private List<List<IENOXObjectId>> createIENOXObjectIdPathsFromPhysicalIds(IENOXContext ienoxcontext, Set<String> nodes) throws Exception {

		List<List<IENOXObjectId>> ienoxPathsToGetProperties = null;

		try {
			
			// The input is a Set, so duplicate ids were already removed before the conversion.
			String[] phids = nodes.toArray(new String[nodes.size()]);

			// One object id is created per physical id in the ENOX model named by
			// sENOPSUModelName.
			IENOXObjectId[] ienoxObjectIds = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, ienoxcontext, phids);
			ienoxPathsToGetProperties = new ArrayList<List<IENOXObjectId>>();

			for (IENOXObjectId ienoxObjectId : ienoxObjectIds) {
				// Only component ids are kept. Ids of any other kind get no properties later and
				// so never appear in the endpoints' responses.
				if (ienoxObjectId instanceof IENOXComponentId) {
					// Each component is wrapped as a one-element path because getENOXProperties
					// takes a list of paths.
					List<IENOXObjectId> ienoxPath = new ArrayList<IENOXObjectId>();
					ienoxPath.add(ienoxObjectId);
					ienoxPathsToGetProperties.add(ienoxPath);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return ienoxPathsToGetProperties;
	}

	/**
	 * Takes {"ids":[...], "enableXCADSyncJob":"true|false"} and returns [{"id":...,
	 * "status":...}]. It runs in two phases. First, component attributes are read to mark some ids
	 * "NA" and to group the rest by CADMaster. Second, each CADMaster group is checked for sync in
	 * one navigation call, and CATIAV5 nodes that are out of sync are then matched against
	 * existing jobs.
	 */
	@Path("/getsynchrostatus")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getSynchroStatus(@jakarta.ws.rs.core.Context HttpServletRequest parRequest,
	                                 String inputJson)
		throws IOException, JsonWebApplicationException, MatrixException
	{
		this._log.debug("XCAD: getsynchrostatus:---"+inputJson);
		JsonObject lJsonData = null;
		Response response = null;
		Context lContext = null;
		IENOXContext lIENOXContext = null;
		
		try {
			JsonReader jsonReader = Json.createReader(new StringReader(inputJson));
			lJsonData = jsonReader.readObject();
			jsonReader.close();
			lContext = initializeContext(parRequest);
					
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();			
			// Boolean.parseBoolean returns true only for "true" in any letter case. If the key is
			// missing or not a string, getString throws and the request ends in the catch.
			boolean enableXCADSyncJob =  Boolean.parseBoolean(lJsonData.getString("enableXCADSyncJob"));
			this._log.debug("XCAD: getsynchrostatus--enableXCADSyncJob-"+enableXCADSyncJob);
			// Repeated ids in the input collapse here, so each id is processed and reported at
			// most once.
			Set<String> lPIDSet = new HashSet<String>();
			JsonArray jArray = lJsonData.getJsonArray("ids");
			for(int i=0; i<jArray.size(); i++) {
				String curPID = jArray.getJsonString(i).getString();
				lPIDSet.add(curPID);				
			}
			
			IENOXXCADNavigationServices lENOXXCADNavigationServices = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);		

			// The order init, open, startTransaction is required before any navigation call. The
			// finally block ends the transaction and closes the context.
			lIENOXContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
			Map lETCParams = new HashMap();
			lETCParams.put(ENOXDeclarations.sIsXCADContext, Boolean.FALSE);
			lIENOXContext.init(lContext, lETCParams);
			lIENOXContext.open(true);
			lIENOXContext.startTransaction(false, null);
			
			
			//get CADMaster info based on PIDList
			Map<String,String> mpPhidToXCADSync = new HashMap<String,String>();
			Map<String, String> lPropertiesToDisplayPerInputType = null;
			
			// Groups physical ids by CADMaster value so that the sync check runs once per origin
			// rather than once per id.
			Map<String, List<String>> mpCADMasterToPhidList = new HashMap<String,List<String>>();
			Map<String, String> mpPhidToMaturity = new HashMap<String,String>();
			
			HashMap lExtraInfo = new HashMap();
			List<List<IENOXObjectId>> ienoxPathsToGetProperties = createIENOXObjectIdPathsFromPhysicalIds(lIENOXContext, lPIDSet);
			Map<String, Object> lComponentParams = new HashMap<String, Object>();
			List<String> lComponentProperties = new ArrayList<String>();
			// The list is placed in the map before it is filled. The map holds that same list, so
			// the additions below are what getENOXProperties sees.
			lComponentParams.put("InternalComponentAttributes" , lComponentProperties);
			lComponentProperties.add(ENOXDeclarations.sSymbolicType);
			lComponentProperties.add(ENOXDeclarations.sCADMaster);
			lComponentProperties.add(ENOXDeclarations.sStatus);
			lComponentProperties.add(ENOXDeclarations.sKind);
			lComponentProperties.add(ENOXDeclarations.sRealType);

			// For each component, this returns property groups keyed by group name. Only the
			// "InternalAttributes" group is read below.
			Map<List<IENOXObjectId>, Map<String, Map<String, IENOXProperty>>> objectIdToProperties = lENOXXCADNavigationServices.getENOXProperties(lIENOXContext, ienoxPathsToGetProperties, lComponentParams, lPropertiesToDisplayPerInputType, lExtraInfo);
			this._log.debug("XCAD: Output of getENOXProp>>"+objectIdToProperties);
			
			//document types that get no sync status
			List<String> lInhibitedTypes = new ArrayList<String>();
			// These are compared with the component's real type. A match forces "NA" whatever the
			// CADMaster.
			lInhibitedTypes.add("Document");
			lInhibitedTypes.add("Quality System Document");
			lInhibitedTypes.add("Technical Document");
			lInhibitedTypes.add("PLMDMTDocument");
			for(Iterator keyIterator = objectIdToProperties.keySet().iterator(); keyIterator.hasNext();) {
				IENOXObjectId curObj = (IENOXObjectId)keyIterator.next();
				
				String curInputPID = curObj.getPublicId();
				
				Map<String, Map<String, IENOXProperty>> mpTypeToProperties = objectIdToProperties.get(curObj);
				Map<String, IENOXProperty> mpAttrToProperties = mpTypeToProperties.get("InternalAttributes");
				
				String curPID_CADMaster = null;
				String curKind = null;
				String curType = null;
				
				// Attributes can arrive in any order, so kind and type are collected during the
				// loop and the 3DShape/3DPart and document-type decision is made after it.
				for (Map.Entry<String, IENOXProperty> entry : mpAttrToProperties.entrySet()) {
					IENOXProperty property = entry.getValue();
					String propName = property.getPropertyName();
					String propValue = property.getPropertyValue();
					if (propName.equals(ENOXDeclarations.sCADMaster)) {
						curPID_CADMaster = propValue;
						// Example: a CADMaster of "3dexperience", "" or null gives "NA". A
						// CADMaster of "CATIAV5" puts the id into the CATIAV5 group for phase two.
						if(curPID_CADMaster == null || (curPID_CADMaster != null && curPID_CADMaster.isEmpty()) || (curPID_CADMaster != null && curPID_CADMaster.equalsIgnoreCase(CADORIGIN_3DEXP))) {
							mpPhidToXCADSync.put(curInputPID, "NA");
						}else {
							// The contains check keeps one id from being listed twice under the
							// same origin.
							if(mpCADMasterToPhidList.keySet().contains(curPID_CADMaster) ) {
								//Its already in map
								List<String> lPHIDList = mpCADMasterToPhidList.get(curPID_CADMaster);
								if(!lPHIDList.contains(curInputPID))
									lPHIDList.add(curInputPID);
							}else {
								List<String> lPHIDList= new ArrayList<String>();
								lPHIDList.add(curInputPID);
								mpCADMasterToPhidList.put(curPID_CADMaster, lPHIDList);
							}
						}
					}				
					if (propName.equals(ENOXDeclarations.sStatus)) 
						mpPhidToMaturity.put(curInputPID, propValue);
					if (propName.equals(ENOXDeclarations.sKind)) {
						this._log.debug("Phid>>"+curInputPID+"<-sKind-->"+propValue);
						curKind = propValue;
					}
					if (propName.equals(ENOXDeclarations.sRealType)) {						
						this._log.debug("Phid>>"+curInputPID+"<-sRealType-->"+propValue);
						curType = propValue;
					}					
				}
				
				//if Kind = 3DPart and type is 3DShape, or type is a document type, no sync status needed
				if ((curType != null && curKind != null && "3DShape".equals(curType) && "3DPart".equals(curKind)) ||
					(curType != null && lInhibitedTypes.contains(curType))) {
					// This overrides the grouping above. An id already placed in a CADMaster group
					// now has an entry, so phase two skips it and makes no sync call for it.
					mpPhidToXCADSync.put(curInputPID, "NA");
				}
								
			}
			
			
			this._log.debug("XCAD: step1: Output of mpPhidToXCADSync>>"+mpPhidToXCADSync);
			this._log.debug("XCAD: step1: Output of mpCADMasterToPhidList>>"+mpCADMasterToPhidList);
			this._log.debug("XCAD: step1: Output of mpPhidToMaturity>>"+mpPhidToMaturity);
			
			
			//loop through CADMaster list and call xcadcore api
			List<String> lFinalMaturities = new ArrayList<String>();
			// Components at one of these maturities count as "Sync" without a call. The match is
			// exact and case-sensitive, and a missing maturity (null) is not in the list, so that
			// component is checked.
			lFinalMaturities.add("RELEASED");
			lFinalMaturities.add("OBSOLETE");
			// This is a set, so each id is looked up in the job store once, even if it is queued
			// more than once.
			HashSet<String> lstPIDsToCheckInJob = new HashSet<String>();
			if(mpCADMasterToPhidList.size()>0) {
								
				//For each cadorigin, call xcadsync api
				for(Iterator<String> iterator = mpCADMasterToPhidList.keySet().iterator(); iterator.hasNext();) {
					String curCADOrigin = iterator.next();
					List<String> lPhidList = mpCADMasterToPhidList.get(curCADOrigin);
					IENOXComponentId curIENOXComponentId = null;						
					Set<IENOXComponentId> lToCheckComponentIds = new HashSet<IENOXComponentId>();					
					Map<String,IENOXComponentId> mpPHIDToComponentId = new HashMap<String,IENOXComponentId>();
					
					//Prepare the phid list for cadorigin and call the api
					for(int cnt=0; cnt<lPhidList.size(); cnt++) {
						String lCurPhid = lPhidList.get(cnt);
						
						// Ids already marked "NA" are neither checked nor overwritten.
						if(!mpPhidToXCADSync.containsKey(lCurPhid)) {
							String lCurPID_Maturity = mpPhidToMaturity.get(lCurPhid);
							if(!lFinalMaturities.contains(lCurPID_Maturity)) {
								// A component id is created again from the physical id, and the
								// per-id map allows the returned results to be matched back to the
								// physical id.
								IENOXComponentId lCurComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lCurPhid);
								mpPHIDToComponentId.put(lCurPhid, lCurComponentId);
								lToCheckComponentIds.add(lCurComponentId);
							}else {							
								mpPhidToXCADSync.put(lCurPhid, XCADSYNCSTATUS_SYNC);
							}
						}						
					}
					
					this._log.debug("XCAD: Per CAD: To Check Sync status for>>"+lToCheckComponentIds);				
					// There is one call per CADMaster, with that origin's component set. The set
					// is empty when every id in the group was skipped or already counted as
					// released.
					Map<IENOXComponentId,Boolean> lReturnedSyncMap = lENOXXCADNavigationServices.isXCADComponentsSynchronizedWithStructure(lIENOXContext, lToCheckComponentIds, curCADOrigin);
					this._log.debug("XCAD: Per CAD: Output of lReturnedSyncMap>>"+lReturnedSyncMap);
					
					//Process the returned sync status and fill mpPhidToXCADSync, publicId<->boolean - true=Sync; false=Unsync (publicid is PHID)
					for(int cntVal=0; cntVal<lPhidList.size(); cntVal++) {
						String lCurPhid = lPhidList.get(cntVal);
						if(mpPHIDToComponentId.keySet().contains(lCurPhid)) {
							curIENOXComponentId = mpPHIDToComponentId.get(lCurPhid);
							// Only an explicit true gives "Sync". A null map, a missing key or
							// false all give "Unsync".
							if(lReturnedSyncMap != null && lReturnedSyncMap.keySet().contains(curIENOXComponentId) && lReturnedSyncMap.get(curIENOXComponentId)) {
								mpPhidToXCADSync.put(lCurPhid, XCADSYNCSTATUS_SYNC);
							}else {
								// Only CATIAV5 components that are out of sync, and only when the
								// client enabled the job check, are queued for the job lookup
								// below. Others keep "Unsync".
								if(enableXCADSyncJob && curCADOrigin.equals(CADORIGIN_CATIAV5)) {
									lstPIDsToCheckInJob.add(lCurPhid);
								}								
								mpPhidToXCADSync.put(lCurPhid, XCADSYNCSTATUS_NOTSYNC);
							}
						}						
					}
					this._log.debug("XCAD: Per CAD: mpPhidToXCADSync>>"+mpPhidToXCADSync);
					
				}				
			}
			
			Iterator<String> iterator = lstPIDsToCheckInJob.iterator();
			while(iterator.hasNext()) {
				String curPid = iterator.next();
				// This looks up existing "Synchro" jobs for this physical id, which is the same
				// lookup requestXCADSync uses.
				List<ENOXCADJob> lstJobResult = ENOXCADJobs.getJobs(lContext, curPid, JOBTYPE_XCADSYNC, Boolean.TRUE);
				// Only a single matching job changes the status. If it is Running the result is
				// "JobRunning", and if it is Failed the result is "JobFail". With no job, several
				// jobs, or any other job status, the id stays "Unsync".
				if(lstJobResult.size() == 1) {
					String lCurJobStatus = lstJobResult.get(0).JobStatus;
					if(lCurJobStatus.equals(ATTRVAL_ENOXCADJOBSTATUS_RUNNING)) {
						mpPhidToXCADSync.put(curPid, XCADSYNCSTATUS_JOBRUNNING);
					}else if (lCurJobStatus.equals(ATTRVAL_ENOXCADJOBSTATUS_FAILED)) {
						mpPhidToXCADSync.put(curPid, XCADSYNCSTATUS_JOBFAIL);
					}
				}
			}

			this._log.debug("XCAD: FINAL: mpPhidToXCADSync>>"+mpPhidToXCADSync);

			// The array follows HashMap iteration order, so it need not match the input order. Ids
			// that never received a status are absent from it.
			for(Iterator<String> statusIterator = mpPhidToXCADSync.keySet().iterator(); statusIterator.hasNext();) {
				
				String curPid = statusIterator.next();
				String curStatus = mpPhidToXCADSync.get(curPid);
			
				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
				jsonObjectBuilder.add("id", curPid);
				jsonObjectBuilder.add("status", curStatus);
				jsonArrayBuilder.add(jsonObjectBuilder);
				
			}
			
				
			JsonArray lJsonResult = jsonArrayBuilder.build();
			this._log.debug("XCAD: getSync: Final JSON is " + lJsonResult.toString());
			response = Response.status(Response.Status.OK).entity(lJsonResult.toString()).build();

		} catch (Exception e) {
			e.printStackTrace();
			// Error code 1 and the exception message go into the error body. The finally block
			// below still closes the ENOX context.
			JsonObject errorLog = new ENOXCADUtil().createErrorJson(1,
					"XCAD: Error during getSynchroStatus() <: " + e.getMessage());
			response = Response.serverError().entity(errorLog).build();
		} finally {
			// The ENOX transaction and context end on every path, failures included.
			if(lIENOXContext != null) {
				lIENOXContext.endTransaction();
				lIENOXContext.close();
			}
		}		

		return response;

	}

	/**
	 * Takes {"data":[{"id","title","hasSync","cadorigin"}...]}, typically statuses from
	 * getSynchroStatus. It creates "Synchro" jobs for selected nodes that do not already have a
	 * Submitted or Running job, and returns a message key with status "success".
	 */
	@Path("/requestxcadsync")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response requestXCADSync(@jakarta.ws.rs.core.Context HttpServletRequest parRequest,
	                                 String inputJson)
		throws IOException, JsonWebApplicationException, MatrixException
	{
		this._log.debug("XCAD: Start requestXCADSync---"+inputJson);
		JsonObject lJsonData = null;
		Response response = null;
		Context lContext = null;
		
		try {
			JsonReader jsonReader = Json.createReader(new StringReader(inputJson));
			lJsonData = jsonReader.readObject();
			jsonReader.close();
			lContext = initializeContext(parRequest);
			
			List<String> lstPIDsToSync = new ArrayList<String>();
			Map<String, String> mpPIDToTitle = new HashMap<String, String>();
					
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			// Each element must carry all four keys as strings. Otherwise getString throws and the
			// whole request returns the error JSON.
			JsonArray jArrayToBeSynced = lJsonData.getJsonArray("data");
			for(int i=0; i<jArrayToBeSynced.size(); i++) {
				
				JsonObject lCurObj = jArrayToBeSynced.getJsonObject(i);
				String curPID = lCurObj.getString("id");
				String curTitle = lCurObj.getString("title");
				String curNodeStatus = lCurObj.getString("hasSync");
				String curNodeCADOrigin = lCurObj.getString("cadorigin");
				// Example: cadorigin "CATIAV5" with hasSync "" is selected. Any other origin with
				// "" is not. "Unsync", "NA" and "JobFail" are selected whatever the origin, while
				// "Sync" and "JobRunning" are never selected.
				if((curNodeCADOrigin.equals(CADORIGIN_CATIAV5) && curNodeStatus.equalsIgnoreCase("")) ||
					curNodeStatus.equalsIgnoreCase(XCADSYNCSTATUS_NOTSYNC) || 
					curNodeStatus.equalsIgnoreCase("NA")|| curNodeStatus.equalsIgnoreCase(XCADSYNCSTATUS_JOBFAIL)) {
					// A repeated id is added to the list again, and the title map keeps the last
					// title seen for it.
					lstPIDsToSync.add(curPID);
					mpPIDToTitle.put(curPID, curTitle);
				}				
			}
			
			// These three lists are parallel: index i in each describes the same node, and
			// createSynchroJobs receives them together, so they must be appended in step.
			List<String> lstPID_WithoutAnyJobInSubmittedState = new ArrayList<String>();
			List<String> lstPID_WithoutAnyJobInSubmittedState_Titles = new ArrayList<String>();
			List<String> lstPID_WithoutAnyJobInSubmittedState_Priority = new ArrayList<String>();
			for(int i=0; i<lstPIDsToSync.size(); i++) {
				
				String curPid = lstPIDsToSync.get(i);
				List<ENOXCADJob> lstJobResult = ENOXCADJobs.getJobs(lContext, curPid, JOBTYPE_XCADSYNC, Boolean.TRUE);
				// A node with no job gets a new job at priority "1".
				if(lstJobResult.isEmpty()) {
					lstPID_WithoutAnyJobInSubmittedState.add(curPid);
					lstPID_WithoutAnyJobInSubmittedState_Titles.add(mpPIDToTitle.get(curPid));
					lstPID_WithoutAnyJobInSubmittedState_Priority.add("1");
				}else if(lstJobResult.size() == 1) {
					ENOXCADJob lJob = lstJobResult.get(0);
					// Example: a single job that is Failed gets a new job, while a single job that
					// is Submitted or Running does not. When more than one job exists, none is
					// created.
					if(!lJob.JobStatus.equals(ATTRVAL_ENOXCADJOBSTATUS_SUBMITTED) && !lJob.JobStatus.equals(ATTRVAL_ENOXCADJOBSTATUS_RUNNING)) {
						//Add Job to the list of PIDs
						lstPID_WithoutAnyJobInSubmittedState.add(curPid);
						lstPID_WithoutAnyJobInSubmittedState_Titles.add(mpPIDToTitle.get(curPid));
						lstPID_WithoutAnyJobInSubmittedState_Priority.add("1");
					}
				}
				
			}
			
			this._log.debug("XCAD: ---lstPID_WithoutAnyJobInSubmittedState->>"+lstPID_WithoutAnyJobInSubmittedState.size());
			
			String jsonMessageKey = null;
			if(lstPID_WithoutAnyJobInSubmittedState.size()>0) {
				// The caller's active project and organization are pushed onto ENOXCADJobs just
				// before createSynchroJobs, which runs right after.
				String curPrj = PersonUtil.getActiveProject(lContext);
				String lCurOrg = PersonUtil.getActiveOrganization(lContext);
				ENOXCADJobs.setOrg(lCurOrg);
				ENOXCADJobs.setProject(curPrj);
				
				ENOXCADJobs.createSynchroJobs(lContext, lstPID_WithoutAnyJobInSubmittedState, lstPID_WithoutAnyJobInSubmittedState_Titles, 
							lstPID_WithoutAnyJobInSubmittedState_Priority);
				// The client receives only a message key, not the list of ids that got jobs.
				jsonMessageKey = "MSG_JOB_CREATED_FOR_SOME_NODES";
			}else {
				jsonMessageKey = "MSG_JOB_EXISTS_FOR_ALL_NODES";
			}
			
			//JSON Preparation
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("message", jsonMessageKey);
			jsonObjectBuilder.add("status", "success");
			JsonObject lJsonResult = jsonObjectBuilder.build();
					
			this._log.debug("XCAD: requestSync: Final JSON is " + lJsonResult.toString());
			response = Response.status(Response.Status.OK).entity(lJsonResult.toString()).build();

		} catch (Exception e) {
			e.printStackTrace();
			JsonObject errorLog = new ENOXCADUtil().createErrorJson(1,
					"XCAD: Error during requestXCADSync() <: " + e.getMessage());
			response = Response.serverError().entity(errorLog).build();
		}		 

		return response;

	}
	
	
	/**
	 * Takes no body. It returns {"status":"success"} when an application version is found for
	 * UCAD_APP_NAME, and {"status":""} otherwise.
	 */
	@Path("/getxcadsyncauth")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getXCADSyncAuthorized(@jakarta.ws.rs.core.Context HttpServletRequest parRequest)
		throws IOException, JsonWebApplicationException, MatrixException
	{		
		this._log.debug("XCAD: Start getXCADSyncAuthorized..");
		Response response = null;
		Context lContext = null;
		String status="";
		
		try {
			
			lContext = initializeContext(parRequest);
						
			boolean isUXCADInstalled = false;
			String ucadApp_Version = "";
			// A failed version lookup is caught here and treated like an empty version, so it
			// yields "" rather than an error response.
			try {
				ucadApp_Version = FrameworkUtil.getApplicationVersion(lContext, UCAD_APP_NAME);
				this._log.debug("XCAD: UCAD app version is.."+ucadApp_Version);
			}catch(Exception e) {
				
			}
			if(null != ucadApp_Version && !ucadApp_Version.isEmpty())
				isUXCADInstalled = true;
			
			if(isUXCADInstalled)
				status = "success";
			
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("status", status);
			JsonObject lJsonResult = jsonObjectBuilder.build();
			response = Response.status(Response.Status.OK).entity(lJsonResult.toString()).build();

			
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject errorLog = new ENOXCADUtil().createErrorJson(1,
					"XCAD: Error during getXCADSyncAuthorized() <: " + e.getMessage());
			response = Response.serverError().entity(errorLog).build();
		}		 

		return response;

	}
	
	/**
	 * Takes a JSON array of {"id", optional "isnoncad"} and returns one array that mixes three
	 * kinds of entries. Components come with ENOX properties, 3DShape parts come with the
	 * properties of the object linked to them by VPMRepInstance, and non-CAD objects come with
	 * basic database attributes.
	 */
	@Path("/getxcadproperties")
	@POST
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})
	public Response getXCADProperties(@jakarta.ws.rs.core.Context HttpServletRequest parRequest, String inputJson) throws IOException, JsonWebApplicationException, MatrixException
	{
		this._log.debug("XCAD: getXCADProperties:"+inputJson);
		JsonArray lJsonData = null;
		Response response = null;
		Context lContext = null;
		IENOXContext lIENOXContext = null;
		try{
			JsonReader jsonReader = Json.createReader(new StringReader(inputJson));
			// The body must be a JSON array here, unlike the other endpoints, which read an
			// object.
			lJsonData = jsonReader.readArray();
			jsonReader.close();
			lContext = initializeContext(parRequest);
			
			Set<String> n3dexpNodesSet = new HashSet<String>();
			Set<String> nonCADNodesSet = new HashSet<String>();
			Set<String> nodesToCheckType = new HashSet<String>();
			
			for(int i=0; i<lJsonData.size(); i++) {
				JsonObject lCurObj = lJsonData.getJsonObject(i);
				String curID = lCurObj.getString("id");
				if (lCurObj.containsKey("isnoncad")){
					// Only the exact string "true" routes an id to the non-CAD lookup. Any other
					// value, or a missing key, sends it to the component type check.
					if(lCurObj.getString("isnoncad").equals("true")) {
						nonCADNodesSet.add(curID);
					}else {
						nodesToCheckType.add(curID);
					}
				}else {
					nodesToCheckType.add(curID);
				}												
			}
			this._log.debug("XCAD: getXCADProperties allIds="+nodesToCheckType.toString());
			JsonArrayBuilder outputArray = Json.createArrayBuilder();    
			// The ENOX context is opened only when at least one id needs the type check, which is
			// why the finally block tests it for null.
			if(!nodesToCheckType.isEmpty()) {
			
				IENOXXCADNavigationServices lENOXXCADNavigationServices = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);
					
				lIENOXContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
				Map lETCParams = new HashMap();
				lETCParams.put(ENOXDeclarations.sIsXCADContext, Boolean.FALSE);
				lIENOXContext.init(lContext, lETCParams);
				lIENOXContext.open(true);
				lIENOXContext.startTransaction(false, null);
				
				Map<String, String> lPropertiesToDisplayPerInputType = null;
				
				HashMap lExtraInfo = new HashMap();
				List<List<IENOXObjectId>> ienoxPathsToGetProperties = createIENOXObjectIdPathsFromPhysicalIds(lIENOXContext, nodesToCheckType);
				Map<String, Object> lComponentParams = new HashMap<String, Object>();
				List<String> lComponentProperties = new ArrayList<String>();
				lComponentParams.put("InternalComponentAttributes" , lComponentProperties);
				lComponentProperties.add(ENOXDeclarations.sSymbolicType);
				lComponentProperties.add(ENOXDeclarations.sKind);
				lComponentProperties.add(ENOXDeclarations.sCADMaster);
				lComponentProperties.add(ENOXDeclarations.sTitle);
				lComponentProperties.add(ENOXDeclarations.sRealType);
				this._log.debug("XCAD: getXCADProperties lComponentProperties="+lComponentProperties.toString());
				
				Map<List<IENOXObjectId>, Map<String, Map<String, IENOXProperty>>> objectIdToProperties = lENOXXCADNavigationServices.getENOXProperties(lIENOXContext, ienoxPathsToGetProperties, lComponentParams, lPropertiesToDisplayPerInputType, lExtraInfo);

				for (Iterator keyIterator = objectIdToProperties.keySet().iterator(); keyIterator.hasNext(); ) { 
					IENOXObjectId curObj = (IENOXObjectId)keyIterator.next();
					String publicId = curObj.getPublicId();
					this._log.debug("XCAD: getXCADProperties publicID>>"+publicId);

					Map<String, Map<String, IENOXProperty>> mpTypeToProperties = objectIdToProperties.get(curObj);
					Map<String, IENOXProperty> mpAttrToProperties = mpTypeToProperties.get("InternalAttributes");
					String type = null;
					String kind = null;
					String cadMaster = null;
					String nls = null;
					for (Map.Entry<String, IENOXProperty> entry : mpAttrToProperties.entrySet()) {
					  IENOXProperty property = entry.getValue();
					  String propName = property.getPropertyName();
					  String propValue = property.getPropertyValue();
					  this._log.debug("XCAD: getXCADProperties propName="+propName+" propValue="+propValue);
					  // Names are matched here ignoring case, unlike getSynchroStatus. The
					  // continue statements stop each attribute from being tested against the
					  // remaining names.
					  if (propName.equalsIgnoreCase(ENOXDeclarations.sKind)) {
					      kind = propValue;
					      continue;
					    } 
					  if (propName.equalsIgnoreCase(ENOXDeclarations.sCADMaster)) {
					      cadMaster = propValue;
					      continue;
					    }
					  if (propName.equalsIgnoreCase(ENOXDeclarations.sTitle)) {
					      nls = propValue;
					      continue;
					    }
					  if (propName.equalsIgnoreCase(ENOXDeclarations.sRealType)) {
						  type = propValue;
					    }
					}
					
					// A 3DPart whose real type is 3DShape is not written here. Its id is saved so
					// that the type, CADMaster and title of the object it is attached to can be
					// read later.
					if(type != null && kind != null && "3DShape".equals(type) && "3DPart".equals(kind)) {
						n3dexpNodesSet.add(publicId);
					}else {
						JsonObjectBuilder jsonObj = Json.createObjectBuilder();
						jsonObj.add("id", publicId);
						// JsonObjectBuilder.add throws NullPointerException for a null String
						// value. A component that lacks any of these attributes therefore sends
						// the whole request to the catch.
						jsonObj.add("cadmaster", cadMaster);
						jsonObj.add("title", nls);
						jsonObj.add("type", type);
						outputArray.add(jsonObj);
						
					}
				}
			}
			
			if(!n3dexpNodesSet.isEmpty()) {
				String[] n3dexpNodesArray = new String[n3dexpNodesSet.size()];
				n3dexpNodesSet.toArray(n3dexpNodesArray);
				String relation = "VPMRepInstance";
				this._log.debug("XCAD: getXCADProperties 3DShape IDs="+n3dexpNodesArray);
				// The select order matters: the get(0) to get(4) calls below fetch the result
				// lists by position. Reordering these lines would mix up the fields.
				StringList selectable = new StringList();
				selectable.add("physicalid");
				// The to[...] selects go from the shape to the object at the from end of each
				// VPMRepInstance connection pointing at it.
				selectable.add("to[" + relation + "].from.physicalid");
				selectable.add("type");					
				selectable.add("to[" + relation + "].from.attribute[XCADExtension.V_CADOrigin]");
				selectable.add("to[" + relation + "].from.attribute[PLMEntity.V_Name]");

				// A single query fetches data for all 3DShape ids together.
				BusinessObjectWithSelectList objectList = BusinessObject.getSelectBusinessObjectData(lContext, n3dexpNodesArray, selectable);
				for (Iterator iterator = objectList.iterator(); iterator.hasNext();) {
					BusinessObjectWithSelect lBOs = (BusinessObjectWithSelect) iterator.next();
					StringList curShapePidList = lBOs.getSelectDataList(selectable.get(0));
					StringList curRelatedPidList = lBOs.getSelectDataList(selectable.get(1));
					StringList curRelatedTypeList = lBOs.getSelectDataList(selectable.get(2));
					StringList curRelatedCADMasterList = lBOs.getSelectDataList(selectable.get(3));
					StringList curRelatedTitleList = lBOs.getSelectDataList(selectable.get(4));
	
					this._log.debug("XCAD: getXCADProperties Lists\ncurShapePidList=" + curShapePidList + 
							  "\ncurRelatedPidList=" + curRelatedPidList + 
							  "\ncurRelatedTypeList=" + curRelatedTypeList + 
							  "\ncurRelatedCADMasterList=" + curRelatedCADMasterList + 
							  "\ncurRelatedTitleList=" + curRelatedTitleList);
					
					if(null != curShapePidList && null != curRelatedPidList) {
						// The loop bound is the length of the shape's physicalid list, and the
						// related lists are read at the same index. Example: a shape with one
						// physicalid and two VPMRepInstance parents yields one entry, built from
						// the first parent.
						for (int cnt = 0; cnt < curShapePidList.size(); cnt++) {
							String curShapePid = (String) curShapePidList.get(cnt);
							String curRelatedPid = (String) curRelatedPidList.get(cnt);
							String curRelatedType = (String) curRelatedTypeList.get(cnt);
							String curRelatedCADMaster = (String) curRelatedCADMasterList.get(cnt);
							String curRelatedTitle = (String) curRelatedTitleList.get(cnt);
	
							this._log.debug("XCAD: getXCADProperties curShapePid=" + curShapePid + 
									  "\ncurRelatedPid=" + curRelatedPid + 
									  "\ncurRelatedType=" + curRelatedType + 
									  "\ncurRelatedCADMaster=" + curRelatedCADMaster + 
									  "\ncurRelatedTitle=" + curRelatedTitle);
							
							JsonObjectBuilder jsonObj = Json.createObjectBuilder();
							// The id is the shape's own physical id, but type, CADMaster and title
							// come from the related object, so the client sees the shape under its
							// parent's properties.
							jsonObj.add("id", curShapePid);
							jsonObj.add("type", curRelatedType);
							jsonObj.add("cadmaster", curRelatedCADMaster);
							jsonObj.add("title", curRelatedTitle);
	
							outputArray.add(jsonObj);
						}						
					}
				}
			}
			if(!nonCADNodesSet.isEmpty()) {
				StringList objectSelects = new StringList();
				objectSelects.add(DomainConstants.SELECT_ID);
				objectSelects.add("physicalid");
				objectSelects.add(DomainConstants.SELECT_TYPE);
				objectSelects.add(DomainConstants.SELECT_NAME);
				objectSelects.add(DomainConstants.SELECT_REVISION);
				objectSelects.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
				// The non-CAD ids are passed to getInfo as they came from the client. getInfo
				// returns one map per object, holding the selects listed above.
				String selectedIDs[] = nonCADNodesSet.stream().toArray(size -> new String[size]);
				MapList nonCADResults = DomainObject.getInfo(lContext, selectedIDs, objectSelects);
				for(int it = 0; it< nonCADResults.size(); it++) {
					Map curNonCADB = (Map)nonCADResults.get(it);
					String typ = (String)curNonCADB.get(DomainConstants.SELECT_TYPE);
				    String id = (String)curNonCADB.get(DomainConstants.SELECT_ID);
				    String phid = (String)curNonCADB.get("physicalid");
				    String nls = (String)curNonCADB.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
				    
				    JsonObjectBuilder jsonObj = Json.createObjectBuilder();
					// Unlike the other entries, these carry both the object id in "id" and the
					// physical id in "phid". CADMaster is always "NA".
					jsonObj.add("id", id);
					jsonObj.add("phid", phid);
					jsonObj.add("type", typ);
					jsonObj.add("cadmaster", "NA");
					jsonObj.add("title", nls);
					
					outputArray.add(jsonObj);
					
				}
			}
			JsonArray responseJSON = outputArray.build();
			
			response = Response.status(Response.Status.OK).entity(responseJSON.toString()).build();
			// The builder is logged here rather than the built array.
			this._log.debug("XCAD: getXCADProperties ends responseJSON="+outputArray.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
			JsonObject errorLog = new ENOXCADUtil().createErrorJson(1, "XCAD: Error during getXCADProperties() <: " + e.getMessage());
			response = Response.serverError().entity(errorLog).build();
		} finally {
			// Opened only when some node needed the type check; ended and closed on every path.
			if(lIENOXContext != null) {
				lIENOXContext.endTransaction();
				lIENOXContext.close();
			}
		}
		return response;
	}
	
	/**
	 * Takes {"type":[...type names]} and returns {"type":[{"k":type,"v":label}...]}, where each
	 * label is translated into the locale that initializeContext stored on the context.
	 */
	@Path("/getnls")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getnls(@jakarta.ws.rs.core.Context HttpServletRequest parRequest,
	                                 String inputJson)
		throws Exception
	{
		System.out.println("XCAD: getnls:---"+inputJson);
		JsonObject lJsonData = null;
		Response response = null;
		Context lContext = null;
		
		try {
			JsonReader jsonReader = Json.createReader(new StringReader(inputJson));
			lJsonData = jsonReader.readObject();
			jsonReader.close();
			lContext = initializeContext(parRequest);
					
			JsonObjectBuilder outputObj = Json.createObjectBuilder();
			
			// If the "type" key is missing, the array is null and the size call throws, so the
			// request ends in the catch.
			JsonArray jaData = lJsonData.getJsonArray("type");
			// An empty array produces the response {} with no "type" key at all.
			if(jaData.size() > 0) {
				System.out.println("XCAD: getnls: types > 0 ");
				JsonArrayBuilder jaNLSInfos = Json.createArrayBuilder();
				for(int itr=0; itr< jaData.size(); itr++) {
					
					String curType = jaData.getJsonString(itr).getString();
					// Empty names are skipped and get no entry. Each element must be a JSON
					// string, or getJsonString throws.
					if(null != curType && !curType.isEmpty()) {
						// The label lookup uses the locale that initializeContext set from the
						// request.
						String curNLS = SNResourceServices.getNLSValue(lContext, SNResourceServices.SNResourceType.TYPE, curType, lContext.getLocale());
						
						//[{k="type1", v="nls1"},{k="type2",v="nls2"},{k="type3",v="nls3"}]
						JsonObjectBuilder curJSO = Json.createObjectBuilder();
						curJSO.add("k", curType);
						curJSO.add("v", curNLS);
						jaNLSInfos.add(curJSO);
					}
				
				}
				System.out.println("XCAD: getnls: types > 0 -jaNLSInfos "+jaNLSInfos);
				outputObj.add("type", jaNLSInfos.build());		
			}			
			
			JsonObject lJsonResult = outputObj.build();
			System.out.println("XCAD: getnls: Final JSON is " + lJsonResult.toString());
			response = Response.status(Response.Status.OK).entity(lJsonResult.toString()).build();

		} catch (Exception e) {
			System.out.println("getNLS - error;");
			e.printStackTrace();
			JsonObject errorLog = new ENOXCADUtil().createErrorJson(1,
					"XCAD: Error during getNLS() <: " + e.getMessage());
			response = Response.serverError().entity(errorLog).build();
		}

		return response;

	}
	
}
