/*
 * Stand-in for the Windows library EGMAC (EGMAC.dll in the JRE's bin folder), for
 * ssin.security.macaddr.EGGetMacAddress: EG_GetMacAddress() returns this machine's first MAC
 * address that is not all zeros, in the form XX-XX-XX-XX-XX-XX, or "" when there is none.
 */
#include <dirent.h>
#include <stdio.h>
#include <string.h>

char *EG_GetMacAddress(void)
{
	static char mac[18];
	char path[512], buf[64];
	struct dirent *e;
	DIR *d = opendir("/sys/class/net");
	mac[0] = '\0';
	if (d == NULL)
		return mac;
	while ((e = readdir(d)) != NULL && mac[0] == '\0') {
		FILE *f;
		int i;
		if (e->d_name[0] == '.')
			continue;
		snprintf(path, sizeof path, "/sys/class/net/%s/address", e->d_name);
		f = fopen(path, "r");
		if (f == NULL)
			continue;
		if (fgets(buf, sizeof buf, f) != NULL && strlen(buf) >= 17 && strncmp(buf, "00:00:00:00:00:00", 17) != 0) {
			for (i = 0; i < 17; i++)
				mac[i] = buf[i] == ':' ? '-' : (buf[i] >= 'a' && buf[i] <= 'f' ? buf[i] - 32 : buf[i]);
			mac[17] = '\0';
		}
		fclose(f);
	}
	closedir(d);
	return mac;
}
