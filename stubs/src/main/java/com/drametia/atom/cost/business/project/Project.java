// Stand-in for the platform's open project: one instance per open project file.
package com.drametia.atom.cost.business.project;

public class Project {
}
