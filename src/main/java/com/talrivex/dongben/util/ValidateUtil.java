package com.talrivex.dongben.util;

public class ValidateUtil {
}
