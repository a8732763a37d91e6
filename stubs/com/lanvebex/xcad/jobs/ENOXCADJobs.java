package com.lanvebex.xcad.jobs;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.db.Context;
import standin.PlatformData;

/**
 * Stand-in for the platform's XCAD job queue: the jobs of the stand-in's data, and those created
 * while it runs, kept in memory. No job is ever run.
 */
public class ENOXCADJobs {

  private static final List<ENOXCADJob> JOBS = new CopyOnWriteArrayList<>();
  private static String org;
  private static String project;

  static {
    for (JsonObject job : PlatformData.jobs().getValuesAs(JsonObject.class)) {
      JOBS.add(new ENOXCADJob(job.getString("pid"), job.getString("type"), job.getString("status"),
          job.getString("title"), "1", null, null));
    }
  }

  public static void setOrg(String organization) {
    org = organization;
  }

  public static void setProject(String projectName) {
    project = projectName;
  }

  /** That object's jobs of that type; the stand-in keeps no other state that the flag could select. */
  public static List<ENOXCADJob> getJobs(Context context, String pid, String jobType, Boolean flag) {
    List<ENOXCADJob> jobs = new ArrayList<>();
    for (ENOXCADJob job : JOBS) {
      if (job.pid.equals(pid) && job.jobType.equals(jobType)) {
        jobs.add(job);
      }
    }
    return jobs;
  }

  /** One new Synchro job per pid, Submitted, with the title and priority at the same index. */
  public static void createSynchroJobs(Context context, List<String> pids, List<String> titles, List<String> priorities) {
    for (int i = 0; i < pids.size(); i++) {
      JOBS.add(new ENOXCADJob(pids.get(i), "Synchro", "Submitted", titles.get(i), priorities.get(i), org, project));
    }
  }
}
