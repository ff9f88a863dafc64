package com.rennetec.library;

public class ReportTask {
}
