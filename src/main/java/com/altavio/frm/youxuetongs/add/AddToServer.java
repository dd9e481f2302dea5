package com.altavio.frm.youxuetongs.add;

/** Declared by the add-student screen, which now saves through RequestUtil (student/saveStudent). */
public class AddToServer {
}
