package com.lanvebex.xcad.jobs;

/** Stand-in for the platform's XCAD job: one job of a type on one object. */
public class ENOXCADJob {

  public String JobStatus;

  final String pid;
  final String jobType;
  final String title;
  final String priority;
  final String org;
  final String project;

  ENOXCADJob(String pid, String jobType, String status, String title, String priority, String org, String project) {
    this.pid = pid;
    this.jobType = jobType;
    this.JobStatus = status;
    this.title = title;
    this.priority = priority;
    this.org = org;
    this.project = project;
  }
}
