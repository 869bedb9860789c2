package com.syvinix.refractionlite;

public class Dummy extends CollisionObject {
	// placeholder collision object, flagged as a dummy
	Dummy() {
		isDummy = true;
	}
}
