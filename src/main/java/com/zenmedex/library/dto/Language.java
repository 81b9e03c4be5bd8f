/*
 * A language as the server lists it, with a code, a country code and a name. Equality and hashing
 * cover all three fields, so two copies are equal only when all three match.
 */
package com.zenmedex.library.dto;

import java.util.Objects;

public class Language {

	private String code;
	private String countryCode;
	private String name;

	public String getCode() {
		return code;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/** What the language grid and spinner show. */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// A null or non-Language argument is never equal.
		if (!(o instanceof Language)) {
			return false;
		}
		Language other = (Language) o;
		return Objects.equals(code, other.code) && Objects.equals(countryCode, other.countryCode)
				&& Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, countryCode, name);
	}
}
