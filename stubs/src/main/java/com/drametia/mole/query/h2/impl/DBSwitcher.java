// Stand-in for the platform's database kinds: only the constant this project names.
package com.drametia.mole.query.h2.impl;

public enum DBSwitcher {
	QUOTA
}
